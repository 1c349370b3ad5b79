/*
 * Walks a newcomer through joining three groups from the hot list, each time through the profile's
 * chat button and the join screen. A photo introduction to an open group admits her at once. A
 * voice introduction to a group built with the check flag leaves a join request, which the owner
 * then accepts on the server. A group whose owner blacklisted her refuses. The helpers open a
 * profile by name, reach the join screen, feed a picked photo back as the photo wall's result and
 * send raw touch events to the record button. The microphone comes from the configured Mic shadow,
 * and the owner's peer, created before launch, receives the group notices checked here.
 */
package com.obrabex.apps.guimiquan.group.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.group.info.GroupInfoActivity;
import com.obrabex.apps.guimiquan.group.record.AudioRecordActivity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.photowall.PhotoWallActivity;
import com.obrabex.apps.guimiquan.talk.Chats;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.TalkSendTest;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.talkClient.TalkClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Groups;

/** Joining groups from the hot list with a photo or a voice introduction. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TalkSendTest.Mic.class)
public class GroupJoinTest {

	@Test
	public void joinWithPhotoOrVoice() throws Exception {
		// External storage reports as mounted for the whole test, before any screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Account me = AppDriver.logIn("13900001931", "新人");
		JSONObject owner = AppDriver.register("13900001932", "花姐");
		JSONObject other = AppDriver.register("13900001933", "茶姐");
		GroupSteps.build(owner.getString("auth"), "插花社", false);
		// Only this group is built with true, and it is the one that later holds her join for the
		// owner's approval.
		GroupSteps.build(owner.getString("auth"), "书法社", true);
		String tea = GroupSteps.build(other.getString("auth"), "茶话会", false);
		// She is put on the tea group's blacklist before the app starts, with report set to 0.
		GroupSteps.api("group_blacklist_add", other.getString("auth"), "groupId", tea, "uid", me.getUid(), "report", "0");
		Chats.Peer her = new Chats.Peer(owner);
		Activity main = AppDriver.launch(2500);
		Activity hot = GroupSteps.hotGroups(main);

		// a photo: the group takes her at once and its chat opens
		Activity info = open(hot, "插花社");
		Activity join = chat(info);
		pickPhoto(join);
		Activity talk = AppDriver.follow(join, 2000);
		assertEquals(GroupTalkActivity.class, talk.getClass());
		assertEquals("加群成功", ShadowToast.getTextOfLatestToast());
		// After a photo join the join screen finishes, and passing its result back finishes the
		// profile as well.
		assertTrue(join.isFinishing());
		AppDriver.returnResult(join, info);
		assertTrue(info.isFinishing());
		String flowers = Groups.stored("插花社").getString("id");
		assertTrue(Groups.stored("插花社").getJSONObject("members").has(me.getUid()));
		assertTrue(MineGroupModel.getInstance(talk).contain(flowers));
		// The first message the owner's peer receives is addressed to the group id, with msgType 8
		// and a JSON body of type 3 naming the new member's uid.
		TalkClient.RecvMsg joined = her.await(1);
		assertEquals(flowers, joined.toUid);
		assertEquals(8, joined.msgType);
		assertEquals(3, new JSONObject(joined.msg).getInt("type"));
		assertEquals(me.getUid(), new JSONObject(joined.msg).getString("userid"));

		// a voice to a group that checks joins: she waits for the owner
		info = open(hot, "书法社");
		join = chat(info);
		join.findViewById(R.id.group_join_btn_introduce_audio).performClick();
		Activity record = AppDriver.follow(join, 500);
		assertEquals(AudioRecordActivity.class, record.getClass());
		record.findViewById(R.id.head_title_btn_submit).performClick();
		// Submitting before anything has been recorded only toasts.
		assertEquals("你还没有录音哦", ShadowToast.getTextOfLatestToast());
		View hold = record.findViewById(R.id.audio_record_chb_record);
		// The press goes through Mic.press; a 500 ms hold is under the two-second minimum and is
		// rejected, while the later 2300 ms hold is accepted.
		TalkSendTest.Mic.press(() -> touch(hold, MotionEvent.ACTION_DOWN));
		AppDriver.later(record, 500);
		touch(hold, MotionEvent.ACTION_UP);
		AppDriver.follow(record, 300);
		assertEquals("录音时间不可少于2秒哦", ShadowToast.getTextOfLatestToast());
		TalkSendTest.Mic.press(() -> touch(hold, MotionEvent.ACTION_DOWN));
		AppDriver.later(record, 2300);
		touch(hold, MotionEvent.ACTION_UP);
		AppDriver.follow(record, 300);
		assertEquals("录音成功", ShadowToast.getTextOfLatestToast());
		record.findViewById(R.id.head_title_btn_submit).performClick();
		AppDriver.follow(record, 1500);
		assertTrue(record.isFinishing());
		AppDriver.returnResult(record, join);
		// For a group that checks joins, the returned recording leads to a waiting toast; the
		// stored member count stays at 1 and the app's group model does not list the group.
		assertEquals("该群设置了审核，请等待管理员通过验证", ShadowToast.getTextOfLatestToast());
		assertTrue(join.isFinishing());
		String calligraphy = Groups.stored("书法社").getString("id");
		assertEquals(1, Groups.stored("书法社").getJSONObject("members").length());
		assertTrue(!MineGroupModel.getInstance(join).contain(calligraphy));
		// The owner's newest notice is the request, of type 4, carrying the uploaded voice path
		// and a length of at least 2000 ms from the 2300 ms hold.
		JSONObject request = GroupSteps.api("my_notice_list", owner.getString("auth")).getJSONArray("data").getJSONObject(0);
		assertEquals(4, request.getInt("type"));
		assertTrue(request.getJSONObject("extra").getString("voice").startsWith("/chat/"));
		assertTrue(request.getJSONObject("extra").getLong("voiceLength") >= 2000);
		AppDriver.close(join);
		AppDriver.close(info);

		// the owner lets her in: the group's profile opens its chat
		GroupSteps.api("join_request_accept", owner.getString("auth"), "id", request.getString("id"));
		// Polls every 200 ms for up to ten seconds until the app's group model lists the accepted
		// group; only then does the profile's chat button open the chat directly.
		for (long end = System.currentTimeMillis() + 10000; !MineGroupModel.getInstance(hot).contain(calligraphy)
				&& System.currentTimeMillis() < end; ) {
			AppDriver.follow(hot, 200);
		}
		info = open(hot, "书法社");
		info.findViewById(R.id.group_info_btn_chat).performClick();
		assertEquals(GroupTalkActivity.class, AppDriver.follow(info, 1500).getClass());

		// a group whose owner blacklisted her says so
		join = chat(open(hot, "茶话会"));
		pickPhoto(join);
		AppDriver.follow(join, 2000);
		assertEquals("你已被群主拉黑，无法加入该群", ShadowToast.getTextOfLatestToast());
		// A refused join leaves the join screen open.
		assertTrue(!join.isFinishing());
	}

	private static Activity open(Activity hot, String name) throws Exception {
		GridView grid = (GridView) hot.findViewById(R.id.group_hot_list);
		// Every cell whose texts contain the name is clicked; the group names in this test are all
		// different, so one profile opens.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (AppDriver.visibleTexts(grid.getAdapter().getView(i, null, grid)).contains(name)) {
				grid.performItemClick(null, i, 0);
			}
		}
		Activity info = AppDriver.follow(hot, 1500);
		assertEquals(GroupInfoActivity.class, info.getClass());
		return info;
	}

	private static Activity chat(Activity info) throws Exception {
		info.findViewById(R.id.group_info_btn_chat).performClick();
		Activity join = AppDriver.follow(info, 500);
		assertEquals(GroupJoinActivity.class, join.getClass());
		return join;
	}

	/**
	 * Answers the photo wall request with RESULT_CODE_PHOTOWALL and a list holding one picture
	 * path, as if one picture had been picked on the wall.
	 */
	private static void pickPhoto(Activity join) throws Exception {
		join.findViewById(R.id.group_join_btn_introduce_pic).performClick();
		Intent wall = shadowOf(join).getNextStartedActivityForResult().intent;
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(GroupSteps.picture("me.jpg").getPath());
		shadowOf(join).receiveResult(wall, PhotoWallActivity.RESULT_CODE_PHOTOWALL,
				new Intent().putStringArrayListExtra(PhotoWallActivity.RESULT_PARAMS_IMAGE_PATHS, picked));
	}

	/**
	 * Uses the current uptime as both down time and event time, at point (5, 5) with no meta
	 * state.
	 */
	private static void touch(View view, int action) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}
}
