package com.obrabex.apps.guimiquan.period;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.lib.wheel.WheelView;
import com.obrabex.apps.guimiquan.period.calendar.PeriodDetailActivity;
import com.obrabex.apps.guimiquan.period.calendar.PeriodDetailAdapter;
import com.obrabex.apps.guimiquan.period.calendar.PeriodDetailViewPagerAdapter;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The way a user reaches the tracker, the pickers of its setting screen, and the calendar as shown. */
class PeriodScreens {

	/** Logs a new user in, starts the app and opens 姨妈助手 from the Find tab. */
	static PeriodIndexActivity open(String phone) throws Exception {
		// The cast picks the String overload; a bare null would match both open(String, Calendar)
		// and open(String, String).
		return open(phone, (String) null);
	}

	/** As open(phone), with the user's tracker data put on the server first (as another device
	 * uploads it): one record starting on start, of 5 days, and a 28-day cycle. */
	static PeriodIndexActivity open(String phone, Calendar start) throws Exception {
		// The param's start is the same midnight as the record's.
		return open(phone, "{\"record\":[" + record(start, 5, 28) + "],"
				+ "\"param\":{\"start\":" + midnight(start) + ",\"last\":5,\"cycle\":28}}");
	}

	/** As open(phone), with data (the upload's JSON string) put on the server first. */
	static PeriodIndexActivity open(String phone, String data) throws Exception {
		AppDriver.logIn(phone, "小周");
		// With null data nothing is uploaded and the tracker starts empty.
		if (data != null) {
			upload(data);
		}
		return launch();
	}

	/** Starts the app and opens 姨妈助手 from the Find tab. */
	static PeriodIndexActivity launch() throws Exception {
		Activity main = AppDriver.launch(2500);
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.main_tab_find).performClick();
		AppDriver.follow(main, 300);
		AppDriver.clickText(main.getWindow().getDecorView(), "姨妈助手");
		return (PeriodIndexActivity) AppDriver.follow(main, 1500);
	}

	/** One record of the tracker data: start day, duration, cycle. */
	static String record(Calendar start, int duration, int cycle) {
		return "{\"s\":" + midnight(start) + ",\"d\":" + duration + ",\"p\":" + cycle + "}";
	}

	/** Puts the user's tracker data on the server, as another device of the user uploads it. */
	static void upload(String data) throws Exception {
		Account account = new LoginBusiness(RuntimeEnvironment.getApplication()).getAccount();
		AppDriver.post(ServerCfg.HOST + "/mobi/v2/period/data_upload.json", "auth", account.getAuth(),
				"pauth", account.getPauth(), "data", data);
	}

	/** The user's tracker data as the server holds it. */
	static JSONObject serverData() throws Exception {
		Account account = new LoginBusiness(RuntimeEnvironment.getApplication()).getAccount();
		// The server holds data as a JSON string inside its reply, hence the second parse.
		return new JSONObject(AppDriver.post(ServerCfg.HOST + "/mobi/v2/period/data_get.json", "auth", account.getAuth(),
				"pauth", account.getPauth()).getString("data"));
	}

	/** Turns the number wheel of the open picker to value and confirms. */
	static void pick(int value) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) dialog.findViewById(R.id.dialog_gmq_number_picker_wheel);
		// Items are indexed from item 0's value: if item 0 reads 20, value 28 is index 8.
		wheel.setCurrentItem(value - Integer.parseInt(wheel.getAdapter().getItem(0)));
		dialog.findViewById(R.id.dialog_gmq_number_picker_ok).performClick();
	}

	static long midnight(Calendar c) {
		Calendar m = Calendar.getInstance();
		// clear() also drops hours, minutes, seconds and millis, so the result is 00:00:00.000
		// local time on that date.
		m.clear();
		m.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return m.getTimeInMillis();
	}

	/** Opens the calendar from the home screen, today preselected. */
	static PeriodDetailActivity calendar(PeriodIndexActivity index) throws Exception {
		AppDriver.clickText(index.getWindow().getDecorView(), "查看姨妈日历");
		PeriodDetailActivity detail = (PeriodDetailActivity) AppDriver.follow(index, 300);
		// Runs main-looper tasks posted up to 300 ms ahead, so the calendar is drawn before it is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return detail;
	}

	/** Pages the calendar with its arrows, n months (negative: back). */
	static void page(Activity detail, int n) {
		for (int i = 0; i < Math.abs(n); i++) {
			detail.findViewById(n < 0 ? R.id.period_detail_leftBtn : R.id.period_detail_rightBtn).performClick();
			// Idle after each click so each page turn settles before the next.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String title(Activity detail) {
		return ((TextView) detail.findViewById(R.id.period_detail_title)).getText().toString();
	}

	/** The month grid shown on the calendar's current page. */
	static GridView grid(Activity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.period_detail_viewpager);
		// The pager adapter keys pages by position as a string; a child view is matched by its
		// adapter, not taken by index.
		PeriodDetailAdapter shown = ((PeriodDetailViewPagerAdapter) pager.getAdapter()).getCalendarData()
				.get(String.valueOf(pager.getCurrentItem())).getAdapter();
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.period_detail_gridview);
			if (grid.getAdapter() == shown) {
				return grid;
			}
		}
		// The current page has no view yet.
		throw new AssertionError("no grid for page " + pager.getCurrentItem());
	}

	/** How the days from..to of the current page are drawn, one letter a day: R recorded period
	 * (pink ball), P predicted period, F fertile (coloured number), O ovulation, . plain;
	 * followed by s/e for a start/end icon and + for the symptom mark. */
	static String days(Activity detail, int from, int to) {
		StringBuilder out = new StringBuilder();
		for (int day = from; day <= to; day++) {
			View cell = cell(grid(detail), day);
			TextView number = (TextView) cell.findViewById(R.id.item_period_day);
			int bg = shadowOf(number.getBackground()).getCreatedFromResId();
			// The background drawable decides first; F only when none of the three is set and the
			// number has the fertile colour.
			char c = bg == R.drawable.ball_pink ? 'R' : bg == R.drawable.ball_pink_sprit ? 'P' : bg == R.drawable.period_ovulate ? 'O'
					: number.getCurrentTextColor() == detail.getResources().getColor(R.color.period_easy_pregnancy) ? 'F' : '.';
			out.append(c);
			ImageView left = (ImageView) cell.findViewById(R.id.item_period_left_icon);
			if (left.getVisibility() == View.VISIBLE) {
				// Any left icon other than period_start reads as an end.
				out.append(shadowOf(left.getBackground()).getCreatedFromResId() == R.drawable.period_start ? 's' : 'e');
			}
			if (cell.findViewById(R.id.item_period_right_icon).getVisibility() == View.VISIBLE) {
				out.append('+');
			}
		}
		return out.toString();
	}

	/** Taps a day of the current page. */
	static void tap(Activity detail, int day) {
		GridView grid = grid(detail);
		int position = position(grid, day);
		// A fresh cell view is passed with its position; the grid's click listener gets that
		// position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View cell(GridView grid, int day) {
		return grid.getAdapter().getView(position(grid, day), null, grid);
	}

	private static int position(GridView grid, int day) {
		// The first cell whose number matches is used.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (String.valueOf(day).equals(((TextView) cell.findViewById(R.id.item_period_day)).getText().toString())) {
				return i;
			}
		}
		// Also fails when the month lacks the day, such as 31 in a 30-day month.
		throw new AssertionError("no day " + day);
	}

	/** From the calendar at today's month, pages to day's month and taps day; returns the months paged. */
	static int tap(Activity detail, Calendar day) {
		Calendar now = day(0);
		// Months between today's month and day's, e.g. February of one year to November of the
		// year before: -12 + 10 - 1 = -3.
		int months = (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH);
		// Precondition: the calendar is at today's month.
		page(detail, months);
		tap(detail, day.get(Calendar.DAY_OF_MONTH));
		return months;
	}

	/** The message of the dialog shown last. */
	static List<String> dialogTexts() {
		return AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The day n days from today (n may be negative). */
	static Calendar day(int n) {
		// Keeps the current time of day; midnight() strips it where a day start is needed.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return c;
	}
}
