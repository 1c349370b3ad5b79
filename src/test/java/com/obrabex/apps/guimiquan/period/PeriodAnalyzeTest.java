package com.obrabex.apps.guimiquan.period;

import static com.obrabex.apps.guimiquan.period.PeriodScreens.day;
import static com.obrabex.apps.guimiquan.period.PeriodScreens.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.period.analyze.PeriodAnalyzeIndexActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The analysis, from the calendar's "more": each recorded period's start, duration and cycle, and the averages. */
@RunWith(RobolectricTestRunner.class)
public class PeriodAnalyzeTest {

	@Test
	public void listsEachPeriodWithItsCycleAndTheAverages() throws Exception {
		// Starts 95, 66 and 36 days back: the gaps are 95 - 66 = 29 and 66 - 36 = 30, replacing
		// the stored 28s.
		Calendar a = day(-95), b = day(-66), c = day(-36);
		PeriodIndexActivity index = PeriodScreens.open("13900002501", "{\"record\":[" + record(a, 5, 30) + ","
				+ record(b, 6, 28) + "," + record(c, 6, 28) + "],\"param\":{\"start\":" + PeriodScreens.midnight(a)
				+ ",\"last\":5,\"cycle\":28}}");
		// The param block gives the first record's start, 5 days and a 28-day cycle.
		Activity detail = PeriodScreens.calendar(index);

		// The first keeps the cycle it was stored with; each later one's is the days since the one
		// before. The averages are whole days: 17 / 3 and 89 / 3.
		Activity analyze = analyze(detail);
		assertEquals(Arrays.asList(row(a, 5, 30), row(b, 6, 29), row(c, 6, 30), "平均 5 29"), rows(analyze));
		analyze.findViewById(R.id.period_analyze_title_btn_back).performClick();
		assertTrue(analyze.isFinishing());

		// With every period deleted on the calendar, there is nothing to analyse.
		for (Calendar start : Arrays.asList(a, b, c)) {
			// tap() pages from today's month to the start and taps it; the begin button on a start
			// deletes that period; paging back returns to today's month for the next tap.
			int months = PeriodScreens.tap(detail, start);
			detail.findViewById(R.id.period_begin_layout).performClick();
			PeriodScreens.page(detail, -months);
		}
		analyze = analyze(detail);
		// No records: the no-data view shows and the list is hidden.
		assertTrue(analyze.findViewById(R.id.period_analyze_no_data).isShown());
		assertFalse(analyze.findViewById(R.id.period_analyze_history_list).isShown());
	}

	private static Activity analyze(Activity detail) throws Exception {
		detail.findViewById(R.id.period_detail_title_btn_more).performClick();
		Activity analyze = AppDriver.follow(detail, 300);
		assertEquals(PeriodAnalyzeIndexActivity.class, analyze.getClass());
		return analyze;
	}

	/** Each row as shown: start, then the 持续天数 and 周期天数 columns. */
	private static List<String> rows(Activity analyze) {
		ListView list = (ListView) analyze.findViewById(R.id.period_analyze_history_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// getView with null builds each row anew, so rows off screen are read too.
			rows.add(text(row, R.id.item_analyze_begin) + " " + text(row, R.id.item_analyze_duration) + " "
					+ text(row, R.id.item_analyze_cycle));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String row(Calendar start, int duration, int cycle) {
		// The start must read as %tF, that is yyyy-MM-dd.
		return String.format("%tF %d %d", start, duration, cycle);
	}
}
