/*
 * Drives the tracker's setting screen for a new user and then for a returning one. With no tracker
 * data on the server, the home screen offers first-time setup; the test picks a last start date
 * through the date dialog, picks duration and cycle on number wheels, saves, and expects the
 * calendar to open next. Each check reads either the screen's text or the PeriodModel singleton,
 * which the saved settings are expected to reach. The setting screen is then opened twice in
 * update mode to change duration and cycle and to read them back.
 */
package com.obrabex.apps.guimiquan.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.lib.wheel.WheelView;
import com.obrabex.apps.guimiquan.period.calendar.PeriodDetailActivity;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.apps.guimiquan.period.setting.PeriodSettingActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** First setup of the tracker (last start, duration, cycle), then a later change of duration and cycle. */
@RunWith(RobolectricTestRunner.class)
public class PeriodSettingTest {

	@Test
	public void firstSetupOpensTheCalendarAndLaterChangesAreKept() throws Exception {
		PeriodIndexActivity index = PeriodScreens.open("13900002101");
		View root = index.getWindow().getDecorView();
		// open(phone) uploads no data, so there is no record to count from and the count field
		// shows ？ instead of a number.
		assertEquals("？", text(index, R.id.period_coming_days));
		AppDriver.clickText(root, "首次使用，请先设置经期信息");
		PeriodSettingActivity setting = (PeriodSettingActivity) AppDriver.follow(index, 300);
		// The date row starts at today; date() adds 1 to Calendar.MONTH because Calendar months
		// run from 0.
		assertEquals(date(PeriodScreens.day(0)), text(setting, R.id.period_before_day_content));

		// A future day and a day three years back are refused; five, then three days ago are taken.
		pickDate(setting, PeriodScreens.day(-5));
		assertEquals(date(PeriodScreens.day(-5)), text(setting, R.id.period_before_day_content));
		pickDate(setting, PeriodScreens.day(1));
		assertEquals("未来的日子不可记录", ShadowToast.getTextOfLatestToast());
		// Exactly three years back already falls outside the accepted range.
		Calendar far = PeriodScreens.day(0);
		far.add(Calendar.YEAR, -3);
		pickDate(setting, far);
		assertEquals("请选择3年以内的日期", ShadowToast.getTextOfLatestToast());
		Calendar start = PeriodScreens.day(-3);
		pickDate(setting, start);
		assertEquals(date(start), text(setting, R.id.period_before_day_content));

		// The wheels offer only the model's ranges: duration 2..14 (5 preselected), cycle 15..100.
		setting.findViewById(R.id.period_duration_days_layout).performClick();
		// Checks that the first item is "2", that there are 13 items (14 - 2 + 1), and that "5" is
		// selected.
		assertWheel(2, 14, 5);
		// pick turns the value into a wheel index by subtracting the first item: 6 - 2 = 4.
		PeriodScreens.pick(6);
		setting.findViewById(R.id.period_all_days_layout).performClick();
		assertWheel(15, 100, 28);
		// On the cycle wheel the index is 30 - 15 = 15.
		PeriodScreens.pick(30);
		assertEquals("6天", text(setting, R.id.period_duration_days_content));
		assertEquals("30天", text(setting, R.id.period_all_day_content));

		setting.findViewById(R.id.period_edit_title_btn_save).performClick();
		assertTrue(setting.isFinishing());
		// The home screen only acts on the setting's result once it is handed back; on first setup
		// it then starts the calendar.
		AppDriver.returnResult(setting, index);
		Activity calendar = AppDriver.follow(index, 300);
		assertEquals(PeriodDetailActivity.class, calendar.getClass());
		// This is the same singleton instance the app writes to, so its records reflect the save
		// without reloading.
		PeriodModel model = PeriodModel.getInstance();
		List<VPeriod> records = model.getAllRecordPeriod();
		assertEquals(1, records.size());
		assertEquals(start.get(Calendar.DAY_OF_MONTH), records.get(0).getStartDate().getDay());
		assertEquals(6, records.get(0).getDuration());
		assertEquals(30, model.getDefaultCyclePeriod());

		// Back on the home screen: day 4 of the period; then the setting in update mode.
		calendar.finish();
		AppDriver.returnResult(calendar, index);
		assertEquals("经期第", text(index, R.id.period_coming_tips));
		// The start was 3 days ago and counts as day 1, so today is day 4.
		assertEquals("4", text(index, R.id.period_coming_days));
		AppDriver.clickText(root, "修改设置");
		setting = (PeriodSettingActivity) AppDriver.follow(index, 300);
		// In update mode the last-start row is hidden, so only duration and cycle can change.
		assertFalse(setting.findViewById(R.id.period_before_day_layout).isShown());
		assertEquals("6天", text(setting, R.id.period_duration_days_content));
		setting.findViewById(R.id.period_duration_days_layout).performClick();
		PeriodScreens.pick(4);
		setting.findViewById(R.id.period_all_days_layout).performClick();
		PeriodScreens.pick(25);
		setting.findViewById(R.id.period_edit_title_btn_save).performClick();
		assertTrue(setting.isFinishing());
		AppDriver.returnResult(setting, index);
		// The new defaults are read from the model after the result has been handed back to the
		// home screen.
		assertEquals(4, model.getDefaultDuration());
		assertEquals(25, model.getDefaultCyclePeriod());
		AppDriver.clickText(root, "修改设置");
		setting = (PeriodSettingActivity) AppDriver.follow(index, 300);
		assertEquals("4天", text(setting, R.id.period_duration_days_content));
		assertEquals("25天", text(setting, R.id.period_all_day_content));
	}

	/**
	 * Opens the date dialog through its row, sets the day and confirms. The main looper is then
	 * idled so the field or the refusal toast is updated before the caller asserts.
	 */
	private static void pickDate(Activity setting, Calendar day) {
		setting.findViewById(R.id.period_before_day_layout).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Wheel items are decimal strings counting up from min, so the item count pins the upper bound
	 * and the selected item shows the preselected value.
	 */
	private static void assertWheel(int min, int max, int selected) {
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gmq_number_picker_wheel);
		assertEquals(String.valueOf(min), wheel.getAdapter().getItem(0));
		assertEquals(max - min + 1, wheel.getAdapter().getItemsCount());
		assertEquals(String.valueOf(selected), wheel.getAdapter().getItem(wheel.getCurrentItem()));
	}

	private static String date(Calendar c) {
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
