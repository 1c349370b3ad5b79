package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.mine.setting.CustomHostActivity;
import com.obrabex.apps.guimiquan.mine.setting.MineSettingActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Config;

/** The custom environment (CURR_ENV 4): the host set in the settings is the API host at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CustomHostTest {

	@Before
	public void customEnvironment() {
		// CURR_ENV is a static field, so it must be set before launch for the first start to
		// already run in the custom environment.
		ReleaseConfig.CURR_ENV = ServerCfg.CUSTOM_ENV;
	}

	@Test
	public void hostSavedInTheSettingsIsUsedAtTheNextStart() throws Exception {
		AppDriver.logIn("13800003901", "开发");
		Activity main = AppDriver.launch(2500);
		// The start toasts the host it uses, which shows that the default custom host is in
		// effect.
		assertTrue(ShadowToast.showedToast("host = http://test.server.example"));
		// the default custom host is no server of ours: the start's report never arrived
		assertTrue(Config.reports().isEmpty());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key opens a popup window rather than an activity, so its setting item is
		// reached through the latest popup's content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_txt_setting).performClick();
		Activity settings = AppDriver.follow(main, 500);
		assertEquals(MineSettingActivity.class, settings.getClass());
		View row = settings.findViewById(R.id.setting_custom_host_txt);
		// The custom-host row must be visible on the settings screen in this environment.
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		Activity custom = AppDriver.follow(settings, 500);
		assertEquals(CustomHostActivity.class, custom.getClass());
		custom.findViewById(R.id.custom_host_btn_ok).performClick();
		// This is the toast shown when OK is pressed with the input still empty.
		assertEquals("输入内容不可为空", ShadowToast.getTextOfLatestToast());
		((EditText) custom.findViewById(R.id.custom_host_txt_input)).setText("www.site-a.example");
		custom.findViewById(R.id.custom_host_btn_ok).performClick();
		assertEquals("host设置成功\nhost = www.site-a.example\n请退出app重新进入", ShadowToast.getTextOfLatestToast());
		assertTrue(custom.isFinishing());

		// The new start is built without follow, so the welcome screen's own text and toast can be
		// checked before it moves on.
		Activity welcome = AppDriver.start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		assertEquals("http://www.site-a.example", ServerCfg.HOST);
		assertEquals("host = http://www.site-a.example", ShadowToast.getTextOfLatestToast());
		assertEquals("自定义host", ((TextView) welcome.findViewById(R.id.welcome_txt_environment)).getText().toString());
		// Polls for up to 100 rounds of 50 ms (about 5 s), idling the main looper each time, until
		// the server holds a report.
		for (int i = 0; i < 100 && Config.reports().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("open_app", Config.reports().get(0).get("action"));
		// Only after the report is seen does the welcome screen go on to MainActivity.
		assertEquals(MainActivity.class, AppDriver.follow(welcome, 2500).getClass());
	}
}
