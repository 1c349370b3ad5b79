/*
 * Walks through every screen under the Mine tab's settings button for a logged-in user who already
 * has three blocked users. Server-kept settings (push switches, privacy) are changed and then read
 * back from the stub server. Local ones are checked by reopening the screen. The upgrade check is
 * run twice, before and after a newer release is registered, and the download is followed to its
 * install intent. The blacklist screen is driven by two removals that overlap on purpose. The test
 * ends with logging out, which finishes the main screen and opens the login screen. Sub-screens
 * are finished by hand before the next row is clicked, so each follow from settings picks up the
 * newly started one.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.login.LoginAppActivity;
import com.obrabex.apps.guimiquan.mine.blackList.MBLActivity;
import com.obrabex.apps.guimiquan.mine.blackList.MBLEntity;
import com.obrabex.apps.guimiquan.mine.blackList.MBLModel;
import com.obrabex.apps.guimiquan.mine.messageSetting.MMSActivity;
import com.obrabex.apps.guimiquan.mine.setting.MineSettingActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.PrivacySettingActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.Config;

/** The settings reached from the Mine tab: notifications, privacy, upgrade, about, help, blacklist, log out. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {

	@Test
	public void settingsAreKeptAndLogOutLeadsToTheLoginScreen() throws Exception {
		Account me = AppDriver.logIn("13820000021", "小美");
		// I have blocked three users, 阿紫 first and 茜茜 last.
		for (String[] user : new String[][] { { "13820000022", "阿紫" }, { "13820000023", "贝贝" }, { "13820000024", "茜茜" } }) {
			// The three users are blocked in this order, and the blacklist screen later lists them
			// newest first.
			AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/add.json", "auth", me.getAuth(), "uid",
					AppDriver.register(user[0], user[1]).getString("userid"));
		}
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		// The settings button sits in the header of the Mine page, reached two parents up from its
		// list.
		View mine = (View) main.findViewById(R.id.homeinfo_listview).getParent().getParent();
		mine.findViewById(R.id.head_title_btn_submit).performClick();
		Activity settings = AppDriver.follow(main, 300);
		assertEquals(MineSettingActivity.class, settings.getClass());

		// Notifications: the server's switches are shown, then changed there; the local ones are kept.
		settings.findViewById(R.id.setting_message_txt).performClick();
		Activity messages = AppDriver.follow(settings, 800);
		assertEquals(MMSActivity.class, messages.getClass());
		// Both server switches start on, as the server first reports them.
		assertTrue(toggle(messages, R.id.message_setting_gms_btn).isChecked());
		assertTrue(toggle(messages, R.id.message_setting_period_btn).isChecked());
		toggle(messages, R.id.message_setting_gms_btn).performClick();
		toggle(messages, R.id.message_setting_remind_sound_btn).performClick();
		toggle(messages, R.id.message_setting_pillow_talk_btn).performClick();
		AppDriver.follow(messages, 500);
		// The switch the test turned off is stored as "0", while the period switch it left alone
		// is still "1". The sound and the other toggled switch are not part of this reply.
		JSONObject push = AppDriver.post(ServerCfg.HOST + "/mobi/v2/android/push_switch_get.json", "auth", me.getAuth())
				.getJSONObject("data");
		assertEquals("0", push.getString("bbs"));
		assertEquals("1", push.getString("period"));
		messages.finish();
		settings.findViewById(R.id.setting_message_txt).performClick();
		messages = AppDriver.follow(settings, 800);
		// After reopening, the server switch reads as off, the two local switches the test toggled
		// stay off, and vibration, never touched, stays on.
		assertFalse(toggle(messages, R.id.message_setting_gms_btn).isChecked());
		assertFalse(toggle(messages, R.id.message_setting_remind_sound_btn).isChecked());
		assertTrue(toggle(messages, R.id.message_setting_remind_vibratile_btn).isChecked());
		assertFalse(toggle(messages, R.id.message_setting_pillow_talk_btn).isChecked());
		messages.finish();

		// Privacy: location shown to others and friend requests, kept on the server.
		settings.findViewById(R.id.setting_privacy_txt).performClick();
		Activity privacy = AppDriver.follow(settings, 800);
		assertEquals(PrivacySettingActivity.class, privacy.getClass());
		assertTrue(toggle(privacy, R.id.setting_privacy_location_btn).isChecked());
		assertFalse(toggle(privacy, R.id.setting_privacy_friends_request_btn).isChecked());
		assertTrue(AppDriver.visibleTexts((View) toggle(privacy, R.id.setting_privacy_friends_request_btn).getParent()).contains("拒绝陌生人加我为闺蜜"));
		ConnectivityManager net = (ConnectivityManager) privacy.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network the location toggle is refused: it shows the connection toast and
		// stays checked. The saved network info is put back before the real change.
		shadowOf(net).setActiveNetworkInfo(null);
		toggle(privacy, R.id.setting_privacy_location_btn).performClick();
		assertEquals("连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertTrue(toggle(privacy, R.id.setting_privacy_location_btn).isChecked());
		shadowOf(net).setActiveNetworkInfo(online);
		toggle(privacy, R.id.setting_privacy_location_btn).performClick();
		toggle(privacy, R.id.setting_privacy_friends_request_btn).performClick();
		AppDriver.follow(privacy, 500);
		JSONObject kept = AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/get_privacy_setting.json", "auth", me.getAuth())
				.getJSONObject("data");
		// The server stores location hidden as 0 and refusal of friend requests as 1, matching the
		// toggles now shown.
		assertEquals(0, kept.getInt("locAvai"));
		assertEquals(1, kept.getInt("denialOfFriendRequest"));
		assertFalse(toggle(privacy, R.id.setting_privacy_location_btn).isChecked());
		assertTrue(toggle(privacy, R.id.setting_privacy_friends_request_btn).isChecked());
		privacy.finish();

		// Upgrade: the latest version first; then a newer release is offered and its package fetched.
		settings.findViewById(R.id.setting_upgrade_txt).performClick();
		AppDriver.follow(settings, 500);
		// With no release registered yet, the check answers that the app is already up to date.
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		byte[] apk = "a new package".getBytes("UTF-8");
		// Registers a newer release carrying these bytes as its package, so the next check offers
		// an upgrade.
		Config.release("1.1", "1.0", apk, "更快了");
		settings.findViewById(R.id.setting_upgrade_txt).performClick();
		AppDriver.follow(settings, 500);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = null;
		// The download finishes on another thread. The main looper is idled every 50 ms, for up to
		// 3 s of wall time, until the install activity has been started.
		for (long end = System.currentTimeMillis() + 3000; install == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points at must hold exactly the bytes the release served.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		// About: version and my ID, copied on a tap.
		settings.findViewById(R.id.setting_about_txt).performClick();
		Activity about = AppDriver.follow(settings, 300);
		// The version name is followed by the version code in parentheses.
		assertEquals("正式版  1.0(1002001)",
				((TextView) about.findViewById(R.id.about_version)).getText().toString());
		TextView id = (TextView) about.findViewById(R.id.about_uid);
		assertEquals("您的ID：" + me.getUid(), id.getText().toString());
		id.performClick();
		assertEquals("复制您的ID成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		// Tapping the ID copies only the bare ID, without the label text, to the clipboard.
		assertEquals(me.getUid(), clip.getPrimaryClip().getItemAt(0).getText().toString());
		about.finish();

		// Help opens the speech rules page; the blacklist row its screen.
		settings.findViewById(R.id.setting_help_txt).performClick();
		Activity help = AppDriver.follow(settings, 300);
		assertEquals(H5Activity.class, help.getClass());
		// Help opens the web screen with the penalty page address and its title passed as intent
		// extras.
		assertEquals(H5URLConfig.PENALTY_URL, help.getIntent().getStringExtra(H5Activity.INTENT_URL));
		assertEquals("发言规范", help.getIntent().getStringExtra(H5Activity.INTENT_TITLE));
		help.finish();
		settings.findViewById(R.id.setting_black_list_txt).performClick();
		Activity blacklist = AppDriver.follow(settings, 300);
		assertEquals(MBLActivity.class, blacklist.getClass());
		// Newest first; unblocking 茜茜 and 贝贝 one right after the other (the second tap once the
		// server has taken the first, before the app has handled either answer) leaves 阿紫, shown and cached.
		AppDriver.follow(blacklist, 800);
		View blocked = blacklist.findViewById(R.id.black_list_list);
		assertEquals(3, People.rows(blocked).getCount());
		assertEquals(Arrays.asList("茜茜", "移除"), People.row(blocked, 0));
		assertEquals(Arrays.asList("贝贝", "移除"), People.row(blocked, 1));
		// The second row's view is built before the first removal, so it stays bound to that user
		// while the list changes underneath.
		View second = People.rows(blocked).getView(1, null, People.list(blocked));
		People.rows(blocked).getView(0, null, People.list(blocked)).findViewById(R.id.mineblack_btn_delete).performClick();
		// Polls the server for up to 3 s until the first removal has taken effect, so the second
		// tap is made before the app has handled either answer.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && AppDriver.post(ServerCfg.HOST
				+ "/mobi/v3/blacklist/all.json", "auth", me.getAuth()).getJSONArray("data").length() == 3; Thread.sleep(50)) {
		}
		second.findViewById(R.id.mineblack_btn_delete).performClick();
		AppDriver.follow(blacklist, 800);
		// Only the first-blocked user is left, both in the list and in the cache that MBLModel
		// reads back.
		assertEquals(1, People.rows(blocked).getCount());
		assertEquals(Arrays.asList("阿紫", "移除"), People.row(blocked, 0));
		List<MBLEntity> cached = new MBLModel(blacklist, new LoginBusiness(blacklist)).getFromCache();
		assertEquals(1, cached.size());
		assertEquals("阿紫", cached.get(0).name);
		blacklist.finish();

		// Log out, confirmed: back on the login screen, logged out.
		settings.findViewById(R.id.setting_logout).performClick();
		// Logging out needs the confirmation dialog's OK button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		assertTrue(settings.isFinishing());
		// The settings screen's result is handed back to the main screen, which then opens the
		// login screen and finishes itself.
		AppDriver.returnResult(settings, main);
		Activity login = AppDriver.follow(main, 500);
		assertEquals(LoginAppActivity.class, login.getClass());
		assertTrue(main.isFinishing());
		// A fresh LoginBusiness reads the saved login state, which is now logged out.
		assertFalse(new com.obrabex.apps.guimiquan.common.business.LoginBusiness(login).isLogon());
	}

	/**
	 * Casts without checking, so it is only used with IDs of toggle buttons.
	 */
	private static ToggleButton toggle(Activity activity, int id) {
		return (ToggleButton) activity.findViewById(id);
	}
}
