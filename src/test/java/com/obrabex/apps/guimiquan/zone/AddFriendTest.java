/*
 * Sends friend requests from strangers' home pages through the add-friend dialog, checking each
 * refusal and success by toast and by the receiver's request list on the server. The dialog first
 * shows the record title, and confirming with nothing recorded is refused. In text mode a blank
 * message is refused, and a request to a user who denies requests is refused by the server with
 * the dialog kept open. The same message succeeds once requests are allowed again. A second
 * stranger then gets a recorded clip, using the Mic shadow from TalkSendTest, and the local clip
 * file is gone after sending.
 */
package com.obrabex.apps.guimiquan.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.talk.TalkSendTest;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Sending friend requests from a stranger's page: as text (empty, refused, sent) and as a voice clip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TalkSendTest.Mic.class)
public class AddFriendTest {

	@Test
	public void sendsTextAndVoiceRequests() throws Exception {
		// Two other users; only their userid and auth from the register answer are used.
		JSONObject red = AppDriver.register("13800606002", "小红");
		JSONObject blue = AppDriver.register("13800606003", "小蓝");
		AppDriver.logIn("13800606001", "小加");
		Activity main = AppDriver.launch(2500);

		Activity page = open(main, red.getString("userid"));
		// The action button's text for someone who is not yet a friend.
		assertEquals("加蜜友", text(page, R.id.homeinfo_action_btn));
		page.findViewById(R.id.homeinfo_action_btn).performClick();
		Dialog dialog = People.dialog();
		assertEquals(page.getString(R.string.mfr_send_recorde_title), text(dialog, R.id.zone_addfriend_txt_title));
		// OK before anything is recorded gives the not-done toast.
		dialog.findViewById(R.id.dialog_gmq_commit_btn_ok).performClick();
		assertEquals(page.getString(R.string.mfr_send_recorde_not_done), ShadowToast.getTextOfLatestToast());

		// Switches the dialog to text input, which changes its title.
		dialog.findViewById(R.id.zone_addfriend_igv_txt).performClick();
		assertEquals(page.getString(R.string.mfr_send_txt_title), text(dialog, R.id.zone_addfriend_txt_title));
		((EditText) dialog.findViewById(R.id.zone_addfriend_edit_msg)).setText("  ");
		dialog.findViewById(R.id.dialog_gmq_commit_btn_ok).performClick();
		assertEquals(page.getString(R.string.zone_not_input), ShadowToast.getTextOfLatestToast());

		// She has just turned friend requests off: the server refuses.
		AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/set_denial_of_friend_request.json", "auth", red.getString("auth"),
				"denialOfFriendRequest", "1");
		((EditText) dialog.findViewById(R.id.zone_addfriend_edit_msg)).setText("我是小加");
		dialog.findViewById(R.id.dialog_gmq_commit_btn_ok).performClick();
		AppDriver.follow(page, 500);
		// The server's refusal shows as a toast and the dialog stays open, so the text can be
		// resent as it is.
		assertEquals("对方拒绝了你的蜜友请求", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// Requests are allowed again; the message typed above is still in the field, so pressing
		// OK alone sends it.
		AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/set_denial_of_friend_request.json", "auth", red.getString("auth"),
				"denialOfFriendRequest", "0");
		dialog.findViewById(R.id.dialog_gmq_commit_btn_ok).performClick();
		AppDriver.follow(page, 500);
		assertEquals(page.getString(R.string.zone_tip_add_friend_success), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// The button turns to awaiting verification once the request is sent.
		assertEquals("等待验证", text(page, R.id.homeinfo_action_btn));
		JSONObject asked = requests(red).getJSONObject(0);
		assertEquals("我是小加", asked.getString("msg"));
		// msgType 0 marks the text request; the voice request below has 1.
		assertEquals(0, asked.getInt("msgType"));

		// A voice clip: hold to record for over two seconds, then send; it is uploaded first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage was marked mounted just before, since the clip is written under it.
		page = open(main, blue.getString("userid"));
		page.findViewById(R.id.homeinfo_action_btn).performClick();
		dialog = People.dialog();
		TextView record = (TextView) dialog.findViewById(R.id.zone_addfriend_chb_record);
		// Mic.press wraps the touch-down so the shadowed recorder starts; the event uses the
		// uptime clock for its time.
		TalkSendTest.Mic.press(() -> record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0)));
		// Where the clip is written while recording; after sending it must no longer exist.
		File clip = new File(Environment.getExternalStorageDirectory(), "data/" + page.getPackageName() + "/talk_audio/friend_request.amr");
		// 2300 ms pass between press and release, so the clip lasts over two seconds and
		// voiceLength below is at least 2000.
		AppDriver.later(page, 2300);
		record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		AppDriver.follow(page, 300);
		assertEquals(page.getString(R.string.mfr_send_recorde_succ), ShadowToast.getTextOfLatestToast());
		Thread.sleep(3000); // the same tip again within 3 s of the clock is not shown (Tip)
		dialog.findViewById(R.id.dialog_gmq_commit_btn_ok).performClick();
		// Polls in 100 ms steps, at most 100 times, until the success toast appears; the assertion
		// after the loop fails if it never does.
		for (int i = 0; i < 100 && !page.getString(R.string.zone_tip_add_friend_success).equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppDriver.follow(page, 100);
		}
		assertEquals(page.getString(R.string.zone_tip_add_friend_success), ShadowToast.getTextOfLatestToast());
		assertFalse(clip.exists());
		asked = requests(blue).getJSONObject(0);
		assertEquals(1, asked.getInt("msgType"));
		assertTrue(asked.getLong("voiceLength") >= 2000);
		// For a voice request, msg holds the uploaded file's path, which starts with /chat/.
		assertTrue(asked.getString("msg").startsWith("/chat/"));
	}

	/**
	 * The receiver's request list; each receiver gets only one request here, so index 0 is the one
	 * just sent.
	 */
	private static org.json.JSONArray requests(JSONObject user) throws Exception {
		return AppDriver.post(ServerCfg.HOST + "/mobi/v6/friend/vali_list.json", "auth", user.getString("auth"),
				"beforeid", "").getJSONArray("data");
	}

	/**
	 * Starts a home page for uid from the given activity and gives it 500 ms to load.
	 */
	private static Activity open(Activity from, String uid) throws Exception {
		Activity page = AppDriver.start(new Intent(from, ZoneMainActivity.class).putExtra("uid", uid));
		AppDriver.follow(page, 500);
		return page;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same as the activity overload but reads a view of a dialog.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
