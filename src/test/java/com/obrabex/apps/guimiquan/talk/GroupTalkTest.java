/*
 * Group chat driven through GroupTalkActivity's UI, while two other members each hold their own
 * Chats.Peer connection and collect what reaches them. Each step sends something of mine and waits
 * at a peer for my n-th message, so the steps must run in this order. The kinds checked are text
 * (msgType 0), GIF (9), picture (1) and voice (2). It also covers messages and an announcement
 * from the owner, a GIF that fails when the connection is restarted and is then resent, and a
 * message in a second group chat that must stay out of this one.
 */
package com.obrabex.apps.guimiquan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.group.announcement.AnnouncementDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.photowall.PhotoWallActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.talkClient.TalkClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/** Group chat (GroupTalkActivity): what I send reaches every other member; theirs and the announcement reach me. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TalkSendTest.Mic.class)
public class GroupTalkTest {

	@Test
	public void chatWithTheMembers() throws Exception {
		// Storage is mounted for the picture and voice steps, and every media source reports 1000
		// ms, so played clips have a length.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Account me = AppDriver.logIn("13900001941", "小美");
		JSONObject owner = AppDriver.register("13900001942", "茶茶");
		JSONObject other = AppDriver.register("13900001943", "小丽");
		String gid = GroupSteps.build(owner.getString("auth"), "下午茶", false);
		GroupSteps.api("group_join", other.getString("auth"), "groupId", gid, "image", "/chat/a.jpg");
		GroupSteps.api("group_join", me.getAuth(), "groupId", gid, "image", "/chat/b.jpg");
		Chats.Peer host = new Chats.Peer(owner);
		Chats.Peer her = new Chats.Peer(other);
		Activity main = AppDriver.launch(2500);
		Activity talk = GroupSteps.myGroupChat(main, "下午茶");
		assertEquals(GroupTalkActivity.class, talk.getClass());
		assertEquals("下午茶", ((TextView) talk.findViewById(R.id.group_talk_title_txt)).getText().toString());
		// A group chat has no call bar.
		assertEquals(View.GONE, talk.findViewById(R.id.chat_call_layout).getVisibility());

		// smileys from the face panel
		talk.findViewById(R.id.chat_face_checkBox).performClick();
		// Gives the face panel 200 ms to build its pages before the first page's grid is read.
		AppDriver.later(talk, 200);
		// The first face page is a GridView; tapping items 0 and 1 puts two face codes in the
		// input, and they go as one text.
		GridView faces = (GridView) ((ViewGroup) talk.findViewById(R.id.face_viewpager)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		faces.performItemClick(null, 1, 0);
		talk.findViewById(R.id.chat_send_btn).performClick();
		// My first message reaches her addressed to the group id, not to a user.
		TalkClient.RecvMsg m = GroupSteps.awaitFrom(her, me.getUid(), 1);
		assertEquals(gid, m.toUid);
		assertEquals(0, m.msgType);
		assertEquals("[微笑][撇嘴]", m.msg);
		assertEquals("[微笑][撇嘴]", GroupSteps.awaitFrom(host, me.getUid(), 1).msg);

		// a GIF face goes at once
		talk.findViewById(R.id.chat_face_tab2).performClick();
		AppDriver.later(talk, 200);
		((GridView) ((ViewGroup) talk.findViewById(R.id.face_viewpager)).getChildAt(0)).performItemClick(null, 0, 0);
		// Tapping a GIF face sends it without the send button, as my second message, in a JSON
		// body.
		m = GroupSteps.awaitFrom(her, me.getUid(), 2);
		assertEquals(9, m.msgType);
		assertEquals("{\"gif\":\"[拜拜]\"}", m.msg);

		// a picture from the album, uploaded first
		talk.findViewById(R.id.chat_face_checkBox).performClick();
		talk.findViewById(R.id.chat_more_btn).performClick();
		AppDriver.follow(talk, 100);
		talk.findViewById(R.id.btn_chat_local_pic).performClick();
		// The picture button starts an activity for a result; the test answers it itself, with one
		// picture path, instead of driving the photo wall.
		Intent wall = shadowOf(talk).getNextStartedActivityForResult().intent;
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(GroupSteps.picture("cake.jpg").getPath());
		shadowOf(talk).receiveResult(wall, PhotoWallActivity.RESULT_CODE_PHOTOWALL,
				new Intent().putStringArrayListExtra(PhotoWallActivity.RESULT_PARAMS_IMAGE_PATHS, picked));
		m = GroupSteps.awaitFrom(her, me.getUid(), 3);
		assertEquals(1, m.msgType);
		// The picture arrives as a path after it is uploaded; fetched from the CDN, it must be
		// non-empty.
		assertTrue(fetch(ServerCfg.CDN + m.msg).length > 0);

		// a voice clip held for over a second
		talk.findViewById(R.id.chat_audio_btn).performClick();
		AppDriver.follow(talk, 100);
		View hold = talk.findViewById(R.id.chat_audio_record_checkbox);
		// The touch down is dispatched inside TalkSendTest.Mic.press, the same class this test
		// registers as a shadow.
		TalkSendTest.Mic.press(() -> touch(hold, MotionEvent.ACTION_DOWN));
		// Held for 1300 ms, over a second, before the release sends the clip.
		AppDriver.later(talk, 1300);
		touch(hold, MotionEvent.ACTION_UP);
		m = GroupSteps.awaitFrom(host, me.getUid(), 4);
		assertEquals(2, m.msgType);
		// The voice body is JSON, and its audio_url must serve exactly these bytes from the CDN.
		assertEquals("#!AMR\n0123456789", new String(fetch(ServerCfg.CDN + new JSONObject(m.msg).getString("audio_url")), "UTF-8"));

		// the owner says hello; I see it under the owner's name
		host.client.talkGroupMsg(new TalkClient.TalkMsg(UUID.randomUUID().toString(), host.uid, gid, 0, "欢迎小美"));
		// Waits for the owner's group message to reach my chat.
		AppDriver.follow(talk, 800);
		assertTrue(GroupSteps.shown(talk).contains("欢迎小美"));
		// The owner's message is shown together with the owner's name.
		assertTrue(GroupSteps.shown(talk).contains("茶茶"));

		// the owner publishes an announcement: the strip shows it; pulled down, a tap opens it
		GroupSteps.api("announcement_publish", owner.getString("auth"), "groupId", gid, "content", "周六下午三点见");
		AppDriver.follow(talk, 800);
		assertEquals("周六下午三点见", ((TextView) talk.findViewById(R.id.group_talk_txt_anounce)).getText().toString());
		// Pulling the strip down shows the announcement layout.
		talk.findViewById(R.id.group_talk_igb_anounce_show).performClick();
		assertEquals(View.VISIBLE, talk.findViewById(R.id.group_talk_layout_anounce).getVisibility());
		talk.findViewById(R.id.group_talk_txt_anounce).performClick();
		// Tapping the announcement opens its detail screen for this group.
		Intent detail = shadowOf(talk).getNextStartedActivity();
		assertEquals(AnnouncementDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(gid, detail.getStringExtra("intent_key_groupid"));

		// the connection drops as a GIF goes: it shows failed; resent, it reaches the members
		talk.findViewById(R.id.chat_ime_btn).performClick();
		talk.findViewById(R.id.chat_face_checkBox).performClick();
		talk.findViewById(R.id.chat_face_tab2).performClick();
		AppDriver.later(talk, 200);
		((GridView) ((ViewGroup) talk.findViewById(R.id.face_viewpager)).getChildAt(0)).performItemClick(null, 1, 0);
		// Restarting the chat connection right after the GIF is tapped makes that send fail.
		GmqTalkClient.instance().restart();
		// Polls for up to 30 s until the fail mark of my last GIF shows.
		for (long end = System.currentTimeMillis() + 30000; gifFailMark(talk).getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end; ) {
			AppDriver.follow(talk, 500);
		}
		// Tapping the fail mark asks whether to resend, and 确定 confirms.
		gifFailMark(talk).performClick();
		AppDriver.follow(talk, 100);
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// Counts my messages she already has, leaving out type 8, so the resent GIF is expected as
		// number sent + 1.
		int sent = 0;
		for (TalkClient.RecvMsg r : new ArrayList<TalkClient.RecvMsg>(her.got)) {
			sent += r.fromUid.equals(me.getUid()) && r.msgType != 8 ? 1 : 0;
		}
		m = GroupSteps.awaitFrom(her, me.getUid(), sent + 1);
		assertEquals(gid, m.toUid);
		assertEquals(9, m.msgType);
		assertEquals("{\"gif\":\"[鼓掌]\"}", m.msg);

		// what I say in another group's chat stays out of this one, still open beneath it
		String club = GroupSteps.build(owner.getString("auth"), "读书会", false);
		GroupSteps.api("group_join", me.getAuth(), "groupId", club, "image", "/chat/c.jpg");
		Chats.send(GroupSteps.myGroupChat(main, "读书会"), "周日读书");
		// The text said in the other chat must not appear in this one.
		assertFalse(GroupSteps.shown(talk).contains("周日读书"));
	}

	/** The fail mark of my last GIF in the chat. */
	private static View gifFailMark(Activity talk) {
		// Builds every row afresh and keeps the last fail mark found, which is the mark of my
		// newest GIF.
		ListView list = ((ScrollListView) talk.findViewById(R.id.group_talk_msg_list)).getRefreshableView();
		View mark = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list).findViewById(R.id.chat_me_gif_state_fail);
			mark = row != null ? row : mark;
		}
		return mark;
	}

	/**
	 * The touch lands on the centre of the view's visible area on screen, with the same down and
	 * event time.
	 */
	private static void touch(View view, int action) {
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0));
	}

	/**
	 * Reads the whole response into memory in one call.
	 */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}
}
