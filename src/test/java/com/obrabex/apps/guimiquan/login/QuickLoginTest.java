/*
 * Logs in twice by quick login with codes sent to the phone. First the circle owner made by
 * Ui.finishSetup logs in; she has no labels, so she lands on the label screen, where her auth and
 * pauth must differ, and backing out returns to LoginAppActivity. Then the main user, whose setup
 * is done, is refused with a wrong code and let in with the right one, landing on MainActivity.
 * Last, StubServer must record this device's id for that user.
 */
package com.obrabex.apps.guimiquan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.login.label.IndividualLabelActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.util.IdUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Quick login with a code sent to the phone. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {

	@Test
	public void logsInWithTheCodeSentAndRefusesAnother() throws Exception {
		String phone = "13800001202";
		JSONObject user = AppDriver.register(phone, "小芳");
		// 13800001207 becomes the circle owner's number, and the same number is used below for the
		// owner's own quick login.
		Ui.finishSetup(user.getString("auth"), user.getString("pauth"), "13800001207");
		Activity screen = AppDriver.launch(2500);
		// the circle's owner has chosen no labels: her quick login goes on to them, keeping the pauth issued
		Ui.tap(screen, R.id.app_login_txt_login);
		screen = Ui.reach(screen, LoginIndexActivity.class);
		Ui.tap(screen, R.id.login_fast_by_phone);
		screen = Ui.reach(screen, LoginQuickIndexActivity.class);
		Ui.type(screen, R.id.login_quick_number_input, "13800001207");
		Ui.tap(screen, R.id.login_quick_validate_refetch_code);
		Ui.tapInDialog(R.id.dialog_common_ok);
		Ui.type(screen, R.id.login_quick_validate_number_input, Ui.codeSentTo("13800001207"));
		Ui.tap(screen, R.id.login_quick_btn_login);
		screen = Ui.reach(screen, IndividualLabelActivity.class);
		assertNotEquals(GmqApplication.account.getAuth(), GmqApplication.account.getPauth());
		Ui.tap(screen, R.id.head_title_btn_back);
		Ui.tapInDialog(R.id.dialog_common_ok);
		screen = Ui.reach(screen, LoginAppActivity.class);

		Ui.tap(screen, R.id.app_login_txt_login);
		screen = Ui.reach(screen, LoginIndexActivity.class);
		Ui.tap(screen, R.id.login_fast_by_phone);
		screen = Ui.reach(screen, LoginQuickIndexActivity.class);

		Ui.type(screen, R.id.login_quick_number_input, phone);
		Ui.tap(screen, R.id.login_quick_validate_refetch_code);
		Ui.tapInDialog(R.id.dialog_common_ok);
		String code = Ui.codeSentTo(phone);
		// The code is one above the sent one, modulo 10000 and padded to four digits. For example
		// 1234 becomes 1235 and 9999 becomes 0000, so it always differs from a four-digit code.
		Ui.type(screen, R.id.login_quick_validate_number_input, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		Ui.tap(screen, R.id.login_quick_btn_login);
		assertEquals("验证码错误", Ui.tip("验证码错误"));

		Ui.type(screen, R.id.login_quick_validate_number_input, code);
		Ui.tap(screen, R.id.login_quick_btn_login);
		screen = Ui.reach(screen, MainActivity.class);
		assertEquals(MainActivity.class, screen.getClass());
		assertEquals(user.getString("userid"), AccountSystem.instance(screen).getAccount().getUid());
		// the device is bound to the account that logged in
		long end = System.currentTimeMillis() + 10000;
		// The device id may reach StubServer after the main screen is shown, so it is polled every
		// 50 ms for up to 10 s. On timeout the assert below shows what is stored.
		while (StubServer.userFor(phone).isNull("deviceid") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(IdUtil.getDeviceUniqueId(screen), StubServer.userFor(phone).optString("deviceid"));
	}
}
