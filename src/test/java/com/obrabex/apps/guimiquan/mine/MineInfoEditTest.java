/*
 * Drives the profile editor from the Mine tab against the server, field by field. A second account
 * is registered and given an ID first, so that one ID is already taken when the current user tries
 * it. Each field is edited on its own screen, and the values saved are read back from the entry
 * endpoint at the end. Sub-editors hand their values back through AppDriver.returnResult, and only
 * then are the editor's own fields checked. The submit helper clears the latest toast before it
 * taps OK, so the tip it returns belongs to that tap alone, or is null when none was shown.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.mine.infoEdit.GMNameEditActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.NickNameEditActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.SignEditActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Editing my profile from the Mine tab: avatar, nickname, signature, birthday and the one-time ID. */
@RunWith(RobolectricTestRunner.class)
public class MineInfoEditTest {

	@Test
	public void eachFieldIsCheckedThenSavedOnTheServer() throws Exception {
		// The other account exists only to own an ID; the app never shows it.
		JSONObject other = AppDriver.register("13820000012", "莉莉");
		// The ID is set directly through the server, so in the editor it can only appear as an ID
		// that is already used.
		AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/set_guimi_id.json", "auth", other.getString("auth"), "guimi_id", "lily2024");
		// The Account is kept for its auth, which is used to read the saved profile back from the
		// server after the edits.
		Account me = AppDriver.logIn("13820000011", "小美");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		main.findViewById(R.id.homeinfo_head_img).performClick();
		Activity edit = AppDriver.follow(main, 800);
		assertEquals(MineInfoEditActivity.class, edit.getClass());
		// The editor starts from the nickname given at login, and the birthday shows its not-set
		// placeholder.
		assertEquals("小美", text(edit, R.id.info_edit_name_input));
		assertEquals("未设置", text(edit, R.id.info_edit_birth_input));

		// Nickname: empty and unchanged are refused, a new one is saved.
		edit.findViewById(R.id.info_edit_name_input).performClick();
		Activity nick = AppDriver.follow(edit, 300);
		assertEquals(NickNameEditActivity.class, nick.getClass());
		// The rules label of the nickname editor shows its length limit of 10.
		assertEquals("10", text(nick, R.id.info_edit_rules));
		// A value of spaces alone counts as empty, so it is refused like an empty field and
		// nothing is sent.
		assertEquals("昵称不能为空", submit(nick, "  "));
		// Resubmitting the current nickname is refused as unchanged before any request is made.
		assertEquals("内容没有修改", submit(nick, "小美"));
		// A new nickname is saved and the screen finishes; returnResult then delivers its result
		// to the editor, which updates its field.
		submit(nick, "美美");
		assertTrue(nick.isFinishing());
		AppDriver.returnResult(nick, edit);
		assertEquals("美美", text(edit, R.id.info_edit_name_input));

		// Signature: the 21st character is cut with a tip; the 20 kept are saved.
		edit.findViewById(R.id.info_edit_sign_input).performClick();
		Activity sign = AppDriver.follow(edit, 300);
		assertEquals(SignEditActivity.class, sign.getClass());
		((EditText) sign.findViewById(R.id.info_edit_edt)).setText("一二三四五六七八九十一二三四五六七八九十多");
		// The toast appears during setText itself, with no submit, so the limit is applied while
		// typing; only the first 20 characters stay in the field.
		assertEquals("你只能输入20个字", ShadowToast.getTextOfLatestToast());
		// Passing null keeps the 20 characters already in the field and just taps OK.
		submit(sign, null);
		AppDriver.returnResult(sign, edit);
		assertEquals("一二三四五六七八九十一二三四五六七八九十", text(edit, R.id.info_edit_sign_input));

		// Birthday: a future date is refused, a past one is saved.
		edit.findViewById(R.id.info_edit_birth_input).performClick();
		// The birthday opens a date picker dialog, not a screen; its months are zero-based, so
		// (2100, 0, 1) is the first of January 2100.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2100, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so that the toast posted by the picker's callback is shown
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("生日不能晚于今天", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.info_edit_birth_input).performClick();
		// Month 6 is July in the zero-based picker, which is why the field later reads 1995-07-03.
		picker.updateDate(1995, 6, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.follow(edit, 500);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1995-07-03", text(edit, R.id.info_edit_birth_input));

		// Avatar: picked from the gallery, cropped, uploaded, then saved.
		edit.findViewById(R.id.info_edit_avatar_container).performClick();
		// The first button of the bottom list dialog starts a gallery pick, whose intent is taken
		// from the shadow below.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_list_btn_1).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A generated PNG is returned as the picked image; the app answers by starting a crop for
		// result.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png"))));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The crop output path comes from the app's own EXTRA_OUTPUT. The test writes a real image
		// there, because no crop screen runs here to produce it.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(out.getPath());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The longer wait covers both the upload of the cropped file and the profile save that
		// follows it.
		AppDriver.follow(edit, 1500);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// The one-time ID: its rules, a taken one, then a free one; after that it can't be edited.
		edit.findViewById(R.id.info_edit_id_input).performClick();
		Activity id = AppDriver.follow(edit, 300);
		assertEquals(GMNameEditActivity.class, id.getClass());
		// Four characters are fewer than six, so the length-and-characters tip comes first.
		assertEquals("6-20个字符，只能用字母、数字和下划线", submit(id, "ab12"));
		// This value has a valid length and valid characters but starts with a digit, so the
		// letter-first rule refuses it.
		assertEquals("闺蜜号需以字母开头", submit(id, "2024meimei"));
		// The value passes the local checks, so a confirm dialog appears. Its OK sends the value
		// to the server, which rejects it as taken.
		submit(id, "lily2024");
		confirm(id);
		assertEquals("该闺蜜号已被使用", ShadowToast.getTextOfLatestToast());
		Thread.sleep(3000); // the same tip is shown at most once in 3 s
		// The space and the exclamation mark fall outside letters, digits and underscore.
		assertEquals("6-20个字符，只能用字母、数字和下划线", submit(id, "mei mei!"));
		submit(id, "meimei_01");
		confirm(id);
		// The free ID is saved and the editor closes.
		assertTrue(id.isFinishing());
		AppDriver.returnResult(id, edit);
		assertEquals("meimei_01", text(edit, R.id.info_edit_id_input));
		// Once an ID is set, the field no longer opens the editor; a tap only shows a toast.
		edit.findViewById(R.id.info_edit_id_input).performClick();
		assertEquals("闺蜜号只能设置一次", ShadowToast.getTextOfLatestToast());

		// The saved profile is read from the server directly, not from the app, to prove that each
		// field reached it.
		JSONObject user = AppDriver.post(ServerCfg.HOST + "/mobi/v1/entry.json", "auth", me.getAuth())
				.getJSONObject("data").getJSONObject("user");
		assertEquals("美美", user.getString("nickname"));
		assertEquals("一二三四五六七八九十一二三四五六七八九十", user.getString("about"));
		assertEquals("1995-07-03", user.getString("birth"));
		assertEquals("meimei_01", user.getString("guimiId"));
		// The avatar is checked only by its CDN prefix; the message argument shows the actual URL
		// if the check fails.
		assertTrue(user.getString("icon"), user.getString("icon").startsWith(ServerCfg.CDN + "/avatar/"));
	}

	/** Types text (null keeps what is there) and taps OK; returns the tip shown, if any. */
	private static String submit(Activity editor, String text) throws Exception {
		// Clearing first means a tip from an earlier step can't be taken for this tap's result.
		ShadowToast.reset();
		if (text != null) {
			((EditText) editor.findViewById(R.id.info_edit_edt)).setText(text);
		}
		editor.findViewById(R.id.head_title_btn_submit).performClick();
		AppDriver.follow(editor, 500);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void confirm(Activity editor) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_common_ok).performClick();
		AppDriver.follow(editor, 500);
	}

	private static File picture(String path) throws Exception {
		// Relative names go under the app's cache dir; absolute paths, such as the crop output,
		// are used as they are.
		File file = path.startsWith("/") ? new File(path)
				: new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), path);
		file.getParentFile().mkdirs();
		// A solid 300 by 300 bitmap written as PNG gives a file that decodes as an image.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.MAGENTA);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The looper is idled so any work posted meanwhile runs before the file is used.
		shadowOf(Looper.getMainLooper()).idle();
		return file;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
