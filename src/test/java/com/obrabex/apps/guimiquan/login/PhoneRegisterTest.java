/*
 * Registers a new number through the four registration screens, then checks on StubServer that
 * everything typed and picked arrived. Along the way it covers an empty number, a wrong code,
 * backing out of the password step and coming back, an avatar taken from the gallery through the
 * crop step, and a birth date dialog dismissed once. pickAvatarFromGallery acts as the gallery and
 * crop apps by answering the app's two for-result requests in turn. The run ends on
 * IndividualLabelActivity with GmqApplication.account holding the new account, whose auth is then
 * used to read the profile back.
 */
package com.obrabex.apps.guimiquan.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.login.label.IndividualLabelActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInfoActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterSetPasswdActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterValidateActivity;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

/** Registering by phone: number, code, password with nickname and avatar, profile info. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterTest {

	@Test
	public void registersInFourStepsWithAvatarAndInfo() throws Exception {
		String phone = "13800001201";
		Activity screen = AppDriver.launch(2500);
		Ui.tap(screen, R.id.app_login_txt_register);
		screen = Ui.reach(screen, PhoneRegisterInputActivity.class);

		Ui.tap(screen, R.id.phone_register_title_btn_submit);
		assertEquals("请输入正确的手机号", Ui.tip("请输入正确的手机号"));
		Ui.type(screen, R.id.phone_register_number_input, phone);
		Ui.tap(screen, R.id.phone_register_title_btn_submit);
		Ui.tapInDialog(R.id.dialog_common_ok);
		screen = Ui.reach(screen, PhoneRegisterValidateActivity.class);

		String code = StubServer.codeFor(phone);
		// The typed code is one above the real one, kept to four digits. For example 0042 becomes
		// 0043 and 9999 wraps to 0000, so it never equals a four-digit code.
		Ui.type(screen, R.id.phone_register_validate_number_input, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		Ui.tap(screen, R.id.phone_register_validate_title_btn_submit);
		assertEquals("验证码错误", Ui.tip("验证码错误"));
		Ui.type(screen, R.id.phone_register_validate_number_input, code);
		Ui.tap(screen, R.id.phone_register_validate_title_btn_submit);
		// The validate screen is kept because backing out of the password step returns to it, and
		// its submit is tapped again below.
		Activity validate = screen;
		screen = Ui.reach(screen, PhoneRegisterSetPasswdActivity.class);
		// giving up here (before the main screen was ever made) closes the step; then on again
		Ui.tap(screen, R.id.phone_register_set_passwd_title_btn_back);
		Ui.tapInDialog(R.id.dialog_common_ok);
		assertTrue(screen.isFinishing());
		Ui.tap(validate, R.id.phone_register_validate_title_btn_submit);
		screen = Ui.reach(validate, PhoneRegisterSetPasswdActivity.class);

		Ui.type(screen, R.id.phone_register_set_passwd_passwd_input, "secret12");
		Ui.type(screen, R.id.register_set_passwd_nickname_input, "小雨");
		pickAvatarFromGallery(screen);
		Ui.tap(screen, R.id.phone_register_set_passwd_title_btn_submit);
		screen = Ui.reach(screen, PhoneRegisterInfoActivity.class);

		Ui.type(screen, R.id.phone_register_info_edt_words, "爱跑步");
		// the date dialog put away with Back sets nothing; opened again, the date confirmed shows
		Ui.tap(screen, R.id.phone_register_info_edt_birth);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Back is sent as a down and then an up event, as a key press arrives. Idling the looper
		// lets the dismissal run before isShowing is checked.
		date.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		date.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(date.isShowing());
		Ui.tap(screen, R.id.phone_register_info_edt_birth);
		// The captured dialog is driven again after the second tap. DatePicker months count from
		// 0, so (1995, 2, 7) is 7 March and the field must read 1995-03-07.
		date.updateDate(1995, 2, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1995-03-07", ((EditText) screen.findViewById(R.id.phone_register_info_edt_birth)).getText().toString());
		Ui.tap(screen, R.id.head_title_btn_submit);
		screen = Ui.reach(screen, IndividualLabelActivity.class);

		// first-time setup follows, with the new account held for it; the server has what was given
		assertEquals(IndividualLabelActivity.class, screen.getClass());
		// The entry call returns the profile under data.user for the auth the app now holds.
		JSONObject user = AppDriver.post(ServerCfg.HOST + "/mobi/v1/entry.json", "auth", GmqApplication.account.getAuth())
				.getJSONObject("data").getJSONObject("user");
		assertEquals("小雨", user.getString("nickname"));
		assertEquals("爱跑步", user.getString("about"));
		assertEquals("1995-03-07", user.getString("birth"));
		// the avatar went through the upload and is served at the CDN's address
		byte[] avatar = Files.readAllBytes(new File(screen.getFilesDir(), "tmp_mine_icon.jpg").toPath());
		// The avatar file expected in the app's files directory, tmp_mine_icon.jpg, must match
		// byte for byte what the user's icon URL serves.
		assertArrayEquals(avatar, new URL(user.getString("icon")).openStream().readAllBytes());
		// Logging in on the GMS host with the password set in the third step must give the same
		// user id as the held account.
		assertEquals(GmqApplication.account.getUid(), AppDriver.post(ServerCfg.HOST_GMS + "/v1/login/phone.json",
				"phone", phone, "password", "secret12").getString("userid"));
	}

	/** Taps the avatar, picks the gallery, and answers as the gallery and the crop app would. */
	private void pickAvatarFromGallery(Activity screen) throws Exception {
		// Entry 1 of the bottom list is taken as the gallery choice, and the pick request it
		// starts is read below.
		Ui.tap(screen, R.id.phone_register_set_passwd_img_icon);
		Ui.tapInDialog(R.id.dialog_bottom_list_btn_1);
		ShadowActivity shadow = shadowOf(screen);
		File picture = new File(screen.getCacheDir(), "gallery.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// A blank 300 by 300 bitmap saved as JPEG at quality 90 gives the gallery answer a real
		// image file to point at.
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Started-for-result intents are taken off in the order they were started. The pick is
		// therefore read first, and the crop request is read only after the pick has been
		// answered.
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		shadow.callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		// The crop intent names its output file in EXTRA_OUTPUT, and the uncropped picture is
		// copied there as the crop result. Files.copy with no options throws if that file already
		// exists.
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture.toPath(), new File(output.getPath()).toPath());
		// The crop answer carries no data because the image already sits at the output path.
		shadow.callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
