/*
 * Follows one account from registration through a login on the device and two starts, checking
 * what the app sends to stubserver.Config along the way. The login produces the device registry
 * entry and the open_app report. No location report exists while sharing is off; one appears only
 * after the privacy setting is flipped in the UI and the app starts again. That report must carry
 * the fix set up at the start.
 */
package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.mine.setting.MineSettingActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.PrivacySettingActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.IdUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.Config;

/** What runs around a login and a start: device binding, app-action reports, the location report when sharing is on. */
@RunWith(RobolectricTestRunner.class)
public class UpkeepTest {

	@Test
	public void loginBindsTheDeviceAndLocationIsReportedOnlyWhileSharingIsOn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The location permission and a network fix at 23.12, 113.32 are in place before any
		// screen opens, so whichever start reports a location finds this fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(23.12);
		here.setLongitude(113.32);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		String phone = "13800003601";
		JSONObject me = AppDriver.register(phone, "定位");
		String uid = me.getString("userid");
		// Server-side setup is done with the accounts' auth tokens, outside the app: a topic owned
		// by another user, followed by this user, plus a label on this user.
		JSONObject owner = AppDriver.register("13800003602", "圈主");
		String tid = AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", owner.getString("auth"),
				"pauth", owner.getString("pauth"), "title", "定位圈", "content", "附近", "classid", "1")
				.getJSONObject("data").getJSONObject("topic").getString("tid");
		AppDriver.post(ServerCfg.HOST_GMS + "/v1/my/labels_add.json", "auth", me.getString("auth"), "labels", "2");
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/topic/focus_add.json", "auth", me.getString("auth"), "id", tid);
		// avai=0 turns location sharing off on the server before the app logs in, so the first
		// start must not report a location.
		AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/set_loc_avai.json", "auth", me.getString("auth"), "avai", "0");

		Activity screen = AppDriver.launch(2500);
		// The login goes through the real screens, so the app's own login path does the device
		// binding checked below.
		screen.findViewById(R.id.app_login_txt_login).performClick();
		Activity login = AppDriver.follow(screen, 500);
		assertEquals(LoginIndexActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.login_id_input)).setText(phone);
		((EditText) login.findViewById(R.id.login_passwd_input)).setText("secret1");
		login.findViewById(R.id.login_btn_login).performClick();
		Activity main = AppDriver.follow(login, 2500);
		assertEquals(MainActivity.class, main.getClass());

		Map<String, String> device = Config.device(uid);
		// Each device field must match what the app's own helpers and Build report for this
		// Robolectric device.
		assertEquals(IdUtil.getDeviceUniqueId(app), device.get("deviceid"));
		assertEquals(Build.MODEL, device.get("model"));
		assertEquals(Build.VERSION.RELEASE, device.get("system"));
		assertEquals(DeviceInfo.getScreenWidth(app) + "x" + DeviceInfo.getScreenHeight(app), device.get("screen"));
		assertTrue(Config.reports().stream().anyMatch(r -> "open_app".equals(r.get("action"))
				&& IdUtil.getDeviceUniqueId(app).equals(r.get("udid")) && "1.0".equals(r.get("version"))));
		// Sharing is still off at this point, so nothing has been reported.
		assertNull(Config.location(uid));

		// The menu key opens a popup window, not an activity; its settings entry leads on to the
		// privacy settings.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_txt_setting).performClick();
		Activity settings = AppDriver.follow(main, 500);
		assertEquals(MineSettingActivity.class, settings.getClass());
		settings.findViewById(R.id.setting_privacy_txt).performClick();
		Activity privacy = AppDriver.follow(settings, 1000);
		assertEquals(PrivacySettingActivity.class, privacy.getClass());
		// Turns location sharing on from the app's own privacy screen.
		privacy.findViewById(R.id.setting_privacy_location_btn).performClick();
		AppDriver.follow(privacy, 1000);

		AppDriver.launch(2500);
		// Polls up to 100 times at 50 ms, about 5 seconds, because the report can arrive after
		// launch returns.
		for (int i = 0; i < 100 && Config.location(uid) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Map<String, String> reported = Config.location(uid);
		assertNotNull(reported);
		// The coordinates arrive as the decimal strings of the fix set above.
		assertEquals("23.12", reported.get("lat"));
		assertEquals("113.32", reported.get("lng"));
	}
}
