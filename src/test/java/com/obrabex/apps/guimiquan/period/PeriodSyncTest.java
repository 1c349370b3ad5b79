package com.obrabex.apps.guimiquan.period;

import static com.obrabex.apps.guimiquan.period.PeriodScreens.day;
import static com.obrabex.apps.guimiquan.period.PeriodScreens.days;
import static com.obrabex.apps.guimiquan.period.PeriodScreens.record;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;
import com.obrabex.libs.common.container.DeadList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Sync: the tracker downloads and merges on opening, uploads on closing; another device sees the records. */
@RunWith(RobolectricTestRunner.class)
public class PeriodSyncTest {

	/**
	 * The same phone number is used to open the tracker and to log in from the other device.
	 */
	private static final String PHONE = "13900002601";

	@Test
	public void uploadsOnClosingMergesOnOpeningAndAnotherDeviceSeesTheRecords() throws Exception {
		// moved lies two days before second, so a 5-day period from it covers day -32..-28 and
		// takes in second.
		Calendar first = day(-60), second = day(-30), moved = day(-32), third = day(-2), today = day(0), yesterday = day(-1);

		// Another device put one period on the server. Here she marks two more and today's 痛经 on
		// the calendar; closing the tracker uploads them with it.
		PeriodIndexActivity index = PeriodScreens.open(PHONE, first);
		Activity detail = PeriodScreens.calendar(index);
		mark(detail, second);
		mark(detail, third);
		PeriodScreens.tap(detail, today);
		detail.findViewById(R.id.period_add_symptom).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_period_symptom_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		dialog.findViewById(R.id.dialog_period_symptom_ok).performClick();
		close(index, detail);
		JSONObject server = PeriodScreens.serverData();
		// Records are compared by their start as a midnight timestamp, in upload order.
		assertEquals(starts(first, second, third), starts(server));
		// %tF prints yyyy-MM-dd, the same form symptoms() builds.
		assertEquals(Arrays.asList(String.format("%tF 痛经", today)), symptoms(server));

		// The other device moves the second start two days back, deletes the third and notes 头痛 yesterday.
		PeriodScreens.upload("{\"record\":[" + record(first, 5, 28) + "," + record(moved, 5, 28) + "],"
				+ "\"param\":{\"start\":" + PeriodScreens.midnight(first) + ",\"last\":5,\"cycle\":28},"
				+ "\"symptom\":{\"saveTime\":" + System.currentTimeMillis() + ",\"data\":[{\"year\":" + yesterday.get(Calendar.YEAR)
				+ ",\"month\":" + (yesterday.get(Calendar.MONTH) + 1) + ",\"date\":" + yesterday.get(Calendar.DAY_OF_MONTH)
				+ ",\"data\":[{\"id\":4,\"name\":\"头痛\",\"check\":true}]}]}}");

		// Logging in there ended this device's session: the download is refused, so the tracker
		// shows what this device keeps and closing it uploads nothing.
		JSONObject login = AppDriver.post(ServerCfg.HOST_GMS + "/v1/login/phone.json", "phone", PHONE, "password", "secret1");
		index = PeriodScreens.launch();
		detail = PeriodScreens.calendar(index);
		// "Rs": second is still a start on this device, since nothing was downloaded.
		assertEquals("Rs", starts(detail, second));
		close(index, detail);
		// Storing the new login's auth logs this device in again for the next launch.
		AccountKeeper.saveAccount(RuntimeEnvironment.getApplication(),
				new Account(login.getString("userid"), login.getString("auth"), login.getString("pauth"), 1));
		// The refused session left the server as the other device wrote it.
		assertEquals(starts(first, moved), starts(PeriodScreens.serverData()));

		// Logged in again here: the server's records are the base, and of this device's only the
		// third fits among them (the second clashes with the moved one, the first is there); the
		// newer symptoms replace this device's. Closing uploads the merged records.
		close(PeriodScreens.launch(), null);
		server = PeriodScreens.serverData();
		assertEquals(starts(first, moved, third), starts(server));
		assertEquals(Arrays.asList(String.format("%tF 头痛", yesterday)), symptoms(server));

		// A second device, with nothing of the tracker kept: it shows the records and symptoms from the server.
		wipe();
		detail = PeriodScreens.calendar(PeriodScreens.launch());
		assertEquals("Rs", starts(detail, moved));
		assertEquals("Rs", starts(detail, third));
		// (The day this device had marked is now inside the moved period.)
		assertEquals("R", starts(detail, second));
		PeriodScreens.tap(detail, yesterday);
		// substring(1) drops the day's letter, leaving the symptom mark.
		assertEquals("+", days(detail, yesterday.get(Calendar.DAY_OF_MONTH), yesterday.get(Calendar.DAY_OF_MONTH)).substring(1));
	}

	/** Marks a period's start on the calendar (at today's month) and pages back. */
	private static void mark(Activity detail, Calendar start) {
		// tap returns how many months it paged; paging back keeps later taps counted from today's
		// month.
		int months = PeriodScreens.tap(detail, start);
		detail.findViewById(R.id.period_begin_layout).performClick();
		PeriodScreens.page(detail, -months);
	}

	/** How the calendar draws the day (letter and start icon, see PeriodScreens.days), paging there and back. */
	private static String starts(Activity detail, Calendar day) {
		int months = PeriodScreens.tap(detail, day);
		String drawn = days(detail, day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.DAY_OF_MONTH));
		PeriodScreens.page(detail, -months);
		return drawn;
	}

	/** Leaves the calendar, then the tracker, as the back buttons do, and lets the upload go. */
	private static void close(PeriodIndexActivity index, Activity detail) throws Exception {
		if (detail != null) {
			AppDriver.close(detail);
		}
		AppDriver.close(index);
		// The wait lets the upload finish before the server is read.
		AppDriver.follow(index, 1000);
	}

	private static List<Long> starts(Calendar... days) {
		List<Long> starts = new ArrayList<Long>();
		for (Calendar day : days) {
			// Midnights, to match the "s" values the server keeps.
			starts.add(PeriodScreens.midnight(day));
		}
		return starts;
	}

	private static List<Long> starts(JSONObject data) throws Exception {
		List<Long> starts = new ArrayList<Long>();
		JSONArray records = data.getJSONArray("record");
		for (int i = 0; i < records.length(); i++) {
			starts.add(records.getJSONObject(i).getLong("s"));
		}
		return starts;
	}

	/** Each day's symptoms: "yyyy-MM-dd name name...". */
	private static List<String> symptoms(JSONObject data) throws Exception {
		List<String> days = new ArrayList<String>();
		JSONArray all = data.getJSONObject("symptom").getJSONArray("data");
		for (int i = 0; i < all.length(); i++) {
			JSONObject day = all.getJSONObject(i);
			// Month and date are zero-padded so entries compare equal to %tF output.
			StringBuilder s = new StringBuilder(String.format("%d-%02d-%02d", day.getInt("year"), day.getInt("month"), day.getInt("date")));
			for (int j = 0; j < day.getJSONArray("data").length(); j++) {
				s.append(' ').append(day.getJSONArray("data").getJSONObject(j).getString("name"));
			}
			days.add(s.toString());
		}
		return days;
	}

	/** Clears what the tracker keeps on the device (records, defaults, symptoms), as on a new device. */
	private static void wipe() {
		Application app = RuntimeEnvironment.getApplication();
		// The stores are named by the logged-in uid, so this clears that account's tracker data.
		String uid = new LoginBusiness(app).getAccount().getUid();
		new DeadList<Object>(app, "period" + uid, Integer.MAX_VALUE, null).destroy();
		app.getSharedPreferences(Class.class.getName() + "default" + uid, Context.MODE_PRIVATE).edit().clear().commit();
		app.getSharedPreferences("SymptomConfig", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
