package com.obrabex.apps.guimiquan.period;

import static com.obrabex.apps.guimiquan.period.PeriodScreens.days;
import static com.obrabex.apps.guimiquan.period.PeriodScreens.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The calendar's month paging across a year's end, and a period marked in December. */
@RunWith(RobolectricTestRunner.class)
public class PeriodCalendarYearEndTest {

	@Test
	public void pagesAcrossTheYearsEnd() throws Exception {
		Calendar today = PeriodScreens.day(0);
		int year = today.get(Calendar.YEAR);
		Activity detail = PeriodScreens.calendar(PeriodScreens.open("13900002302", PeriodScreens.day(-3)));
		// MONTH + 1 pages reach last year's December; 12 more reach the one before. In March: 3 +
		// 12 = 15 pages.
		PeriodScreens.page(detail, -(today.get(Calendar.MONTH) + 1 + 12));
		assertEquals((year - 2) + "年12月", PeriodScreens.title(detail));
		PeriodScreens.page(detail, 1);
		assertEquals((year - 1) + "年1月", PeriodScreens.title(detail));
		PeriodScreens.page(detail, -1);
		assertEquals((year - 2) + "年12月", PeriodScreens.title(detail));

		// A period marked on December 10th; January's page then shows the next one predicted on the 7th.
		tap(detail, 10);
		detail.findViewById(R.id.period_begin_layout).performClick();
		assertEquals("RsRRRRe", days(detail, 10, 14));
		PeriodScreens.page(detail, 1);
		// December 10th plus 28 days is January 7th: P on 7..11, plain on 6 and 12.
		assertEquals(".PPPPP.", days(detail, 6, 12));
	}
}
