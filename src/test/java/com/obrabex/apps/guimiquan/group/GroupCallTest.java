/*
 * Tests the group call in both directions. Two users build one group each and join each other's.
 * `her`, a `Chats.Peer` for the friend, collects what reaches her. The owner calls her own group
 * from the chat's more panel, and a type 5 broadcast must reach the friend in that group.
 * `CallFriendActivity` is then started directly, as if the friend's group had called. Answering
 * opens that group's chat and sends a type 6 broadcast. Refusing closes the screen, and so does
 * leaving it for 20 s.
 */
package com.obrabex.apps.guimiquan.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.talk.Chats;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.talkClient.TalkClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The owner calls her group from its chat; a called member answers (CallFriendActivity) and the
 * group hears that she is online. */
@RunWith(RobolectricTestRunner.class)
public class GroupCallTest {

	@Test
	public void callAndAnswer() throws Exception {
		// Every media source gets a 3000 ms duration, so the ringing sound can play under
		// Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Account me = AppDriver.logIn("13900001961", "小美");
		JSONObject friend = AppDriver.register("13900001962", "小丽");
		String mine = GroupSteps.build(me.getAuth(), "姐妹团", false);
		String hers = GroupSteps.build(friend.getString("auth"), "夜跑团", false);
		GroupSteps.api("group_join", friend.getString("auth"), "groupId", mine, "image", "/chat/a.jpg");
		GroupSteps.api("group_join", me.getAuth(), "groupId", hers, "image", "/chat/b.jpg");
		Chats.Peer her = new Chats.Peer(friend);
		Activity main = AppDriver.launch(2500);

		// my group: the call button of the more panel, confirmed
		Activity talk = GroupSteps.myGroupChat(main, "姐妹团");
		talk.findViewById(R.id.chat_more_btn).performClick();
		AppDriver.follow(talk, 100);
		assertEquals(View.VISIBLE, talk.findViewById(R.id.chat_call_layout).getVisibility());
		talk.findViewById(R.id.btn_chat_call).performClick();
		// The call is sent only after this confirm dialog is accepted.
		GroupSteps.ok("请确认是否要让所有群成员收到震动，接受你的呼唤？");
		TalkClient.RecvMsg call = await(her, mine, 5);
		assertEquals(me.getUid(), call.fromUid);
		assertEquals("群主小美呼唤大家上线聊天啦~", new JSONObject(call.msg).getString("text"));
		AppDriver.close(talk);

		// her group calls me: the call screen rings; I answer and her group's chat opens
		Activity ring = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CallFriendActivity.class)
				.putExtra("msg", "夜跑团的群主呼唤你上线啦").putExtra("group_id", hers));
		assertTrue(AppDriver.visibleTexts(ring.getWindow().getDecorView()).contains("夜跑团的群主呼唤你上线啦"));
		ring.findViewById(R.id.call_friend_btn_ok).performClick();
		// Answering finishes the call screen and opens the chat of the group named in the
		// "group_id" extra.
		talk = AppDriver.follow(ring, 1500);
		assertTrue(ring.isFinishing());
		assertEquals(GroupTalkActivity.class, talk.getClass());
		assertEquals(hers, talk.getIntent().getStringExtra("group_id"));
		TalkClient.RecvMsg answer = await(her, hers, 6);
		assertEquals(me.getUid(), answer.fromUid);
		assertEquals("小美响应了群主的呼唤，上线了~", new JSONObject(answer.msg).getString("text"));

		// refused, or left ringing for 20 s, the call screen closes
		ring = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CallFriendActivity.class)
				.putExtra("msg", "再来").putExtra("group_id", hers));
		ring.findViewById(R.id.call_friend_btn_cancel).performClick();
		assertTrue(ring.isFinishing());
		ring = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), CallFriendActivity.class)
				.putExtra("msg", "再来").putExtra("group_id", hers));
		// No tap here: advancing the clock by 20 s alone closes the screen.
		AppDriver.later(ring, 20000);
		assertTrue(ring.isFinishing());
	}

	/** The group broadcast of this type in a group that reached the peer, waiting up to 10 s. */
	private static TalkClient.RecvMsg await(Chats.Peer peer, String groupId, int type) throws Exception {
		// 200 rounds of 50 ms is the 10 s limit. The `got` list is copied before each scan, so it
		// can grow without disturbing the loop. msgType 8 is the kind that `GroupSteps.awaitFrom`
		// leaves out.
		for (int i = 0; i < 200; i++) {
			for (TalkClient.RecvMsg m : new java.util.ArrayList<TalkClient.RecvMsg>(peer.got)) {
				if (m.toUid.equals(groupId) && m.msgType == 8 && new JSONObject(m.msg).getInt("type") == type) {
					return m;
				}
			}
			AppDriver.follow(null, 50);
		}
		throw new AssertionError("no broadcast " + type);
	}
}
