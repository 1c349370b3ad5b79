package com.obrabex.apps.guimiquan.period;

import static com.obrabex.apps.guimiquan.period.PeriodScreens.days;
import static com.obrabex.apps.guimiquan.period.PeriodScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** The calendar: each day's state, marking a period's start and end under the gap rules, paging. */
@RunWith(RobolectricTestRunner.class)
public class PeriodCalendarTest {

	@Test
	public void marksStartsAndEndsUnderTheGapRules() throws Exception {
		// Three months back a 5-day period began on the 10th (28-day cycle).
		Calendar month = PeriodScreens.day(0);
		month.add(Calendar.MONTH, -3);
		// The calendar opens at today's month, so three pages back reach this one.
		month.set(Calendar.DAY_OF_MONTH, 10);
		PeriodIndexActivity index = PeriodScreens.open("13900002301", month);
		Activity detail = PeriodScreens.calendar(index);
		PeriodScreens.page(detail, -3);
		assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", PeriodScreens.title(detail));
		// The period 10..14; the next one is predicted for the 38th day, its fertile window is the
		// 19th..28th with ovulation on the 24th.
		assertEquals(".........RsRRRRe....FFFFFOFFFF", days(detail, 1, 28));
		Calendar next = (Calendar) month.clone();
		// The predicted start: the 10th plus 28 days always falls in the next month.
		next.add(Calendar.DAY_OF_MONTH, 28);
		PeriodScreens.page(detail, 1);
		int d = next.get(Calendar.DAY_OF_MONTH);
		// From the day before to five days after: the predicted run is exactly 5 days.
		assertEquals(".PPPPP.", days(detail, d - 1, d + 5));
		PeriodScreens.page(detail, -1);

		// Moving the start two days earlier keeps the end.
		tap(detail, 8);
		detail.findViewById(R.id.period_begin_layout).performClick();
		// Now 8..14, seven days; the fertile window moves two days earlier too, starting on the
		// 17th.
		assertEquals(".RsRRRRRRe..F", days(detail, 7, 17));

		// Refusals: an end day can't be undone; a start 3 days after the period is too close; a start
		// inside the period 4 days after its beginning is out of range; an end 17 days after it is too far.
		tap(detail, 14);
		detail.findViewById(R.id.period_stop_icon).performClick();
		assertTrue(PeriodScreens.dialogTexts().contains("这一天不能取消"));
		// The 17th is 3 days after the end on the 14th.
		tap(detail, 17);
		detail.findViewById(R.id.period_begin_layout).performClick();
		assertTrue(PeriodScreens.dialogTexts().contains("两次经期间隔太近了哦"));
		// The 12th is 4 days after the start on the 8th.
		tap(detail, 12);
		detail.findViewById(R.id.period_begin_layout).performClick();
		assertEquals("设置开始时间超出范围", ShadowToast.getTextOfLatestToast());
		// The refused start leaves the begin button unlit, so the next tap sets rather than deletes.
		assertEquals(R.drawable.period_begin_normal,
				shadowOf(((ImageView) detail.findViewById(R.id.period_begin_icon)).getDrawable()).getCreatedFromResId());
		// The 25th is 17 days after the start on the 8th.
		tap(detail, 25);
		detail.findViewById(R.id.period_stop_icon).performClick();
		assertTrue(PeriodScreens.dialogTexts().contains("离上次经期太远了，是不是记错了？"));
		// None of the refusals changed the period.
		assertEquals(".RsRRRRRRe..F", days(detail, 7, 17));

		// Tapping a start deletes that period; a new start adds one of the default 5 days.
		tap(detail, 8);
		detail.findViewById(R.id.period_begin_layout).performClick();
		assertEquals(".......", days(detail, 8, 14));
		// The 9th is free now, so it starts a new period: 9..13.
		tap(detail, 9);
		detail.findViewById(R.id.period_begin_layout).performClick();
		assertEquals("RsRRRRe", days(detail, 9, 13));
		// The next month gets its own period on the 9th.
		PeriodScreens.page(detail, 1);
		tap(detail, 9);
		detail.findViewById(R.id.period_begin_layout).performClick();
		assertEquals("RsRRRRe", days(detail, 9, 13));

		// Opened again: deleting the 9th leaves the next month's 9th; an end on its 11th shortens that one.
		detail.finish();
		AppDriver.returnResult(detail, index);
		detail = PeriodScreens.calendar(index);
		PeriodScreens.page(detail, -3);
		tap(detail, 9);
		detail.findViewById(R.id.period_begin_layout).performClick();
		// Only this month's period goes; the next month's stays.
		assertEquals(".....", days(detail, 9, 13));
		PeriodScreens.page(detail, 1);
		assertEquals("RsRRRRe", days(detail, 9, 13));
		tap(detail, 11);
		detail.findViewById(R.id.period_stop_icon).performClick();
		// An end on the 11th makes it 9..11, three days.
		assertEquals("RsRRe..", days(detail, 9, 13));

		// What the device keeps, read back from its storage.
		PeriodModel.destroy();
		PeriodModel model = PeriodModel.getInstance();
		model.init(detail);
		List<VPeriod> records = model.getAllRecordPeriod();
		assertEquals(1, records.size());
		// getStartDate's month counts from 1, hence the +1 on Calendar.MONTH.
		assertEquals(next.get(Calendar.MONTH) + 1, records.get(0).getStartDate().getMonth());
		assertEquals(9, records.get(0).getStartDate().getDay());
		assertEquals(3, records.get(0).getDuration());
	}
}
