/*
 * Opens the quick-login screen directly with a number that has no account and checks that the code
 * sent for that login carries on into registration. After the password and nickname step the info
 * screen is reached. A phone-and-password login on the GMS host with the new password must then
 * return ret 0.
 */
package com.obrabex.apps.guimiquan.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInfoActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterSetPasswdActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Quick login with a number that has no account: registering goes on with the code sent. */
@RunWith(RobolectricTestRunner.class)
public class QuickLoginRegisterTest {

	@Test
	public void aNewNumberGoesOnToRegisterWithTheSameCode() throws Exception {
		String phone = "13800001203";
		StubServer.start();
		Activity screen = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoginQuickIndexActivity.class));
		Ui.type(screen, R.id.login_quick_number_input, phone);
		Ui.tap(screen, R.id.login_quick_validate_refetch_code);
		Ui.tapInDialog(R.id.dialog_common_ok);
		// Ui.codeSentTo waits up to 10 s for StubServer to hold a code for the number before it is
		// typed.
		Ui.type(screen, R.id.login_quick_validate_number_input, Ui.codeSentTo(phone));
		Ui.tap(screen, R.id.login_quick_btn_login);
		// The number has no account, so the login is expected to go on to the password step
		// instead of a main screen.
		screen = Ui.reach(screen, PhoneRegisterSetPasswdActivity.class);

		Ui.type(screen, R.id.phone_register_set_passwd_passwd_input, "secret13");
		Ui.type(screen, R.id.register_set_passwd_nickname_input, "小雪");
		Ui.tap(screen, R.id.phone_register_set_passwd_title_btn_submit);
		screen = Ui.reach(screen, PhoneRegisterInfoActivity.class);
		assertEquals(PhoneRegisterInfoActivity.class, screen.getClass());
		assertEquals(0, AppDriver.post(ServerCfg.HOST_GMS + "/v1/login/phone.json", "phone", phone, "password", "secret13").getInt("ret"));
	}
}
