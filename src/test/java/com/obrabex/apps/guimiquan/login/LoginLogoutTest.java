/*
 * Drives one account through a logout in the settings screen and a fresh login by phone and
 * password. It then checks that another user's session, opened offline, shows none of the first
 * user's data. Ui.finishSetup first gives the account labels and a followed circle, so each login
 * by this account is expected to land on MainActivity. Screens are followed with Ui.reach and tips
 * are read with Ui.tip, so each step waits for the app before the next one acts.
 */
package com.obrabex.apps.guimiquan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.mine.setting.MineSettingActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging out in the settings, then in again with phone and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {

	@Test
	public void logsOutAndInAgainWithThePassword() throws Exception {
		String phone = "13800001205";
		Account me = AppDriver.logIn(phone, "小美");
		Ui.finishSetup(me.getAuth(), me.getPauth(), "13800001206");
		Activity main = AppDriver.launch(2500);
		Ui.tap(main, R.id.main_tab_mine);
		// Page 3 of the pager's adapter is the Mine tab's fragment, and tapping its title submit
		// button must lead to MineSettingActivity.
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.head_title_btn_submit).performClick();
		Activity settings = Ui.reach(main, MineSettingActivity.class);
		Ui.tap(settings, R.id.setting_logout);
		Ui.tapInDialog(R.id.dialog_common_ok);
		// This check can run straight after the confirm because Ui.tapInDialog idles the main
		// looper, so the stored account must already be logged out by then.
		assertFalse(AccountSystem.instance(RuntimeEnvironment.getApplication()).getAccount().isLogon());
		AppDriver.returnResult(settings, main);
		Activity screen = Ui.reach(main, LoginAppActivity.class);

		// Tapping login with both fields empty must give the wrong-account tip. A wrong password
		// must give the wrong-password tip, and only the right one reaches the main screen.
		Ui.tap(screen, R.id.app_login_txt_login);
		Activity login = Ui.reach(screen, LoginIndexActivity.class);
		Ui.tap(login, R.id.login_btn_login);
		assertEquals("请输入正确的账号", Ui.tip("请输入正确的账号"));
		Ui.type(login, R.id.login_id_input, phone);
		Ui.type(login, R.id.login_passwd_input, "secret9");
		Ui.tap(login, R.id.login_btn_login);
		assertEquals("账号或密码错误", Ui.tip("账号或密码错误"));
		Ui.type(login, R.id.login_passwd_input, "secret1");
		Ui.tap(login, R.id.login_btn_login);
		screen = Ui.reach(login, MainActivity.class);
		assertEquals(MainActivity.class, screen.getClass());
		assertEquals(me.getUid(), AccountSystem.instance(RuntimeEnvironment.getApplication()).getAccount().getUid());

		// another user's login kept on the device, the app opened again offline: the Mine tab shows nothing of 小美's
		AppDriver.follow(screen, 1000);
		AppDriver.logIn("13800001208", "小丽");
		// With a null active network the device looks offline to ConnectivityManager, so the
		// relaunched app has no connection while it shows the Mine tab.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity again = AppDriver.launch(2500);
		Ui.tap(again, R.id.main_tab_mine);
		View mine = ((FragmentPagerAdapter) ((ViewPager) again.findViewById(R.id.main_viewpager)).getAdapter()).getItem(3).getView();
		assertFalse(AppDriver.visibleTexts(mine).toString(), AppDriver.visibleTexts(mine).contains("小美"));
	}
}
