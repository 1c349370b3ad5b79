/*
 * Drives a group's profile screen as its owner under Robolectric. It logs in, builds a group on
 * the stub server, then changes the icon, name, place and voice introduction in turn, checking
 * each change on screen and in the group record the stub server stores. Renaming moves the stored
 * record to the new name, so every later lookup uses it. For the voice step MediaRecorder is
 * shadowed by BusyMic, whose static switches make the microphone fail before a working recording
 * is made and sent.
 */
package com.obrabex.apps.guimiquan.group.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.group.record.AudioRecordActivity;
import com.obrabex.apps.guimiquan.mine.GetAddressInfoActivity;
import com.obrabex.apps.guimiquan.talk.TalkSendTest;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Groups;

/** The owner edits her group's profile: icon, name, place and voice introduction. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GroupEditTest.BusyMic.class)
public class GroupEditTest {

	/** TalkSendTest.Mic, which another app holds (start throws) while busy is on, and which the app
	 * may not use (no recording permission: setAudioSource throws) while refused is on. */
	@Implements(MediaRecorder.class)
	public static class BusyMic extends TalkSendTest.Mic {
		/**
		 * Static so the test can flip them between presses, and volatile so the recorder sees each
		 * change from whatever thread the app records on; both must be false again before a
		 * recording can succeed.
		 */
		static volatile boolean busy, refused;

		@Implementation
		protected void setAudioSource(int source) {
			// Fails at setAudioSource, before the recorder is set up any further, so this models a
			// refusal that happens before recording starts.
			if (refused) {
				throw new RuntimeException("setAudioSource failed.");
			}
			super.setAudioSource(source);
		}

		@Implementation
		@Override
		protected void start() {
			// Lets setup succeed and fails only at start, unlike refused.
			if (busy) {
				throw new RuntimeException("start failed.");
			}
			super.start();
		}
	}

	@Test
	public void editIconNamePlaceAndVoice() throws Exception {
		// External storage is reported as mounted before the app launches, for the picture and
		// recording steps below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Account me = AppDriver.logIn("13900001981", "小美");
		GroupSteps.build(me.getAuth(), "姐妹团", false);
		// The old icon is kept so the change can be shown by the stored value differing, not only
		// by the toast.
		String oldIcon = Groups.stored("姐妹团").getString("icon");
		Activity main = AppDriver.launch(2500);
		Activity info = GroupSteps.myGroup(main, "姐妹团");
		assertEquals(GroupInfoActivity.class, info.getClass());

		info.findViewById(R.id.group_info_img_head_icon).performClick();
		GroupSteps.pickPicture(info);
		AppDriver.follow(info, 1500);
		assertEquals("修改群图片成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!oldIcon.equals(Groups.stored("姐妹团").getString("icon")));

		info.findViewById(R.id.group_info_layout_name).performClick();
		Activity edit = AppDriver.follow(info, 500);
		assertEquals(GroupInfoEditActivity.class, edit.getClass());
		// One character is rejected by the length check (the toast asks for at least 2), and the
		// editor stays open for the second try.
		GroupSteps.type(edit, R.id.group_info_edit_edt, "团");
		edit.findViewById(R.id.head_title_btn_submit).performClick();
		assertEquals("不能少于2个字", ShadowToast.getTextOfLatestToast());
		GroupSteps.type(edit, R.id.group_info_edit_edt, "周末姐妹团");
		edit.findViewById(R.id.head_title_btn_submit).performClick();
		AppDriver.follow(edit, 800);
		assertTrue(edit.isFinishing());
		// The info screen shows its toast and the new name only once the editor's result is handed
		// back here.
		AppDriver.returnResult(edit, info);
		assertEquals("修改群名称成功", ShadowToast.getTextOfLatestToast());
		assertEquals("周末姐妹团", text(info, R.id.group_info_txt_name));
		// The stored record is now found under the new name, so later lookups must use it.
		JSONObject group = Groups.stored("周末姐妹团");

		info.findViewById(R.id.group_info_txt_location).performClick();
		Activity place = AppDriver.follow(info, 500);
		assertEquals(GetAddressInfoActivity.class, place.getClass());
		// The province is clicked first and the list is followed before the city is clicked,
		// because the city rows only show up after that.
		AppDriver.clickRow(place.getWindow().getDecorView(), "河北省");
		AppDriver.follow(place, 300);
		AppDriver.clickRow(place.getWindow().getDecorView(), "唐山市");
		AppDriver.returnResult(place, info);
		AppDriver.follow(info, 800);
		// The place is shown as province and city joined with no separator, and the stored city
		// code is checked exactly as saved.
		assertEquals("河北省唐山市", text(info, R.id.group_info_txt_location));
		group = Groups.stored("周末姐妹团");
		assertEquals("河北省唐山市", group.getString("addr"));
		assertEquals("130200", group.getString("cityCode"));

		// With no voice introduction yet, the length label shows its placeholder text instead of a
		// duration.
		assertEquals("录音", text(info, R.id.group_info_txt_audio_length));
		info.findViewById(R.id.group_info_layout_audio).performClick();
		Activity record = AppDriver.follow(info, 500);
		assertEquals(AudioRecordActivity.class, record.getClass());
		View hold = record.findViewById(R.id.audio_record_chb_record);
		// the microphone held by another app, then the recording permission refused: each press
		// fails, and the recording after them still works
		BusyMic.busy = true;
		// Each failure is checked with the other switch off, so each press tests one way the
		// microphone can fail; both are cleared before the real recording.
		pressFails(record, hold);
		BusyMic.busy = false;
		BusyMic.refused = true;
		pressFails(record, hold);
		BusyMic.refused = false;
		TalkSendTest.Mic.press(() -> touch(hold, MotionEvent.ACTION_DOWN));
		// Holding for about 3.2 s gives a label of 3" and a stored length whose whole-second part
		// is 3 (3200 / 1000 = 3 in long division).
		AppDriver.later(record, 3200);
		touch(hold, MotionEvent.ACTION_UP);
		AppDriver.follow(record, 300);
		record.findViewById(R.id.head_title_btn_submit).performClick();
		AppDriver.follow(record, 1500);
		assertTrue(record.isFinishing());
		AppDriver.returnResult(record, info);
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3\"", text(info, R.id.group_info_txt_audio_length));
		group = Groups.stored("周末姐妹团");
		// The uploaded voice is stored as a server path, checked only by its prefix.
		assertTrue(group.getString("voice").startsWith("/chat/"));
		assertEquals(3, group.getLong("voiceLength") / 1000);
	}

	/**
	 * Reads the label as plain text so it can be compared with the expected string.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Holds the record button while the microphone fails: the failure shows while the finger is
	 * still down (the spinner hidden, the button released), then the finger lifts. */
	private static void pressFails(Activity record, View hold) throws Exception {
		// The finger stays down while the spinner is polled. The wait is bounded by 20 s of wall
		// time and moves the activity on 100 ms each pass, so a hang ends in the assertion below
		// rather than blocking the run.
		touch(hold, MotionEvent.ACTION_DOWN);
		View spinner = record.findViewById(R.id.audio_record_pgb_record);
		for (long end = System.currentTimeMillis() + 20000; spinner.getVisibility() != View.GONE
				&& System.currentTimeMillis() < end;) {
			AppDriver.follow(record, 100);
		}
		assertEquals(View.GONE, spinner.getVisibility());
		// The failure must release the record check box even though the finger is still down.
		assertFalse(((CheckBox) hold).isChecked());
		// The finger lifts only after the failure has been checked, so the UP event reaches the
		// screen in its failed state.
		touch(hold, MotionEvent.ACTION_UP);
	}

	private static void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, and the point is 5,5 inside the view, with no
		// modifier keys.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}
}
