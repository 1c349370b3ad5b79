/*
 * Resets the password of a registered number through the phone route and proves that afterwards
 * only the new password logs in. An unregistered number is tried first and must be refused with a
 * tip. The verification code is read from StubServer directly rather than through Ui.codeSentTo.
 */
package com.obrabex.apps.guimiquan.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.login.label.IndividualLabelActivity;
import com.obrabex.apps.guimiquan.login.phonePasswd.PhonePasswdFindActivity;
import com.obrabex.apps.guimiquan.login.phonePasswd.PhonePasswdResetActivity;
import com.obrabex.apps.guimiquan.login.phonePasswd.PhonePasswdValidateActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A forgotten password: find the number, check the code, set a new password, log in with it. */
@RunWith(RobolectricTestRunner.class)
public class PasswdResetTest {

	@Test
	public void resetsByPhoneAndLogsInWithTheNewPassword() throws Exception {
		String phone = "13800001204";
		String uid = AppDriver.register(phone, "小兰").getString("userid");
		Activity screen = AppDriver.launch(2500);
		Ui.tap(screen, R.id.app_login_txt_login);
		Activity login = Ui.reach(screen, LoginIndexActivity.class);
		Ui.tap(login, R.id.login_forget_passwd);
		// Entry 0 of the bottom list is the phone route, since the next screen expected is
		// PhonePasswdFindActivity.
		Ui.tapInDialog(R.id.dialog_bottom_list_btn_0);
		screen = Ui.reach(login, PhonePasswdFindActivity.class);

		// 13800001299 has no account here, so the submit must end in the not-registered tip
		// instead of a new screen.
		Ui.type(screen, R.id.phone_passwd_find_number_input, "13800001299");
		Ui.tap(screen, R.id.phone_passwd_find_title_btn_submit);
		Ui.tapInDialog(R.id.dialog_common_ok);
		assertEquals("该手机号还没有注册", Ui.tip("该手机号还没有注册"));
		Ui.type(screen, R.id.phone_passwd_find_number_input, phone);
		Ui.tap(screen, R.id.phone_passwd_find_title_btn_submit);
		Ui.tapInDialog(R.id.dialog_common_ok);
		screen = Ui.reach(screen, PhonePasswdValidateActivity.class);

		Ui.type(screen, R.id.phone_passwd_validate_number_input, StubServer.codeFor(phone));
		Ui.tap(screen, R.id.phone_passwd_validate_title_btn_submit);
		screen = Ui.reach(screen, PhonePasswdResetActivity.class);
		Ui.type(screen, R.id.phone_passwd_reset_passwd_input, "newpass8");
		Ui.tap(screen, R.id.phone_passwd_reset_title_btn_submit);
		assertEquals("密码重置成功", Ui.tip("密码重置成功"));
		login = Ui.reach(screen, LoginIndexActivity.class);

		Ui.type(login, R.id.login_id_input, phone);
		// The old password must now fail, and the same login screen is then used again for the new
		// one.
		Ui.type(login, R.id.login_passwd_input, "secret1");
		Ui.tap(login, R.id.login_btn_login);
		assertEquals("账号或密码错误", Ui.tip("账号或密码错误"));
		Ui.type(login, R.id.login_passwd_input, "newpass8");
		Ui.tap(login, R.id.login_btn_login);
		// No labels or circles were chosen for this account, so the successful login is expected
		// on the label screen rather than MainActivity.
		screen = Ui.reach(login, IndividualLabelActivity.class);
		assertEquals(IndividualLabelActivity.class, screen.getClass());
		assertEquals(uid, GmqApplication.account.getUid());
	}
}
