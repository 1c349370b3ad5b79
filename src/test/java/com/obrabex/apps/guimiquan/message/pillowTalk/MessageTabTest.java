package com.obrabex.apps.guimiquan.message.pillowTalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.message.friendRequest.MFRActivity;
import com.obrabex.apps.guimiquan.talk.Chats;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

/** The messages tab: the latest conversations with their unread counts and the tab's badge. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

	@Test
	public void conversationsWithUnreadCountsOpenAndDelete() throws Exception {
		// Every data source gets a 1000 ms length, so the shadow player can prepare any voice clip
		// the app loads.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Account me = AppDriver.logIn("13900000751", "我");
		JSONObject hong = AppDriver.register("13900000752", "小红");
		JSONObject lan = AppDriver.register("13900000753", "小兰");
		Chats.befriend(me.getAuth(), me.getUid(), hong.getString("auth"));

		// while I am away, the server keeps what they send me
		Chats.Peer her = new Chats.Peer(hong);
		her.say(me.getUid(), 0, "早上好");
		// Waits until the server has taken the message. The 20 ms pause gives the next message a
		// later time, which fixes the order.
		her.awaitTaken(1);
		Thread.sleep(20);
		her.say(me.getUid(), 0, "在吗");
		her.awaitTaken(2);
		Thread.sleep(20);
		Chats.Peer she = new Chats.Peer(lan);
		// 小兰 sends last, so her conversation is the latest and listed above 小红's.
		she.say(me.getUid(), 0, "你好呀");
		she.awaitTaken(1);

		// and she asks me for friendship
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_request.json", "auth", lan.getString("auth"),
				"uid", me.getUid(), "msg", "加个好友吧");

		// at the start the messages are pushed to the app, then the polled message centre adds the
		// request: the badge counts 4
		Activity main = AppDriver.launch(3000);
		TextView badge = (TextView) main.findViewById(R.id.main_new_tip_msg);
		long end = System.currentTimeMillis() + 10000;
		while (!"4".equals(badge.getText().toString()) && System.currentTimeMillis() < end) {
			AppDriver.follow(main, 300);
		}
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("4", badge.getText().toString());

		// the tab lists the conversations, the latest first, with the unread counts
		main.findViewById(R.id.main_tab_msg).performClick();
		AppDriver.follow(main, 1000);
		assertEquals("消息", ((TextView) main.findViewById(R.id.head_title_txt)).getText().toString());
		ListView list = (ListView) main.findViewById(R.id.mpt_index_listview);
		// Three rows: two conversations and the friend requests entry.
		assertEquals(3, list.getAdapter().getCount());
		int hongRow = Chats.rowOf(list, "小红");
		assertTrue(Chats.rowOf(list, "小兰") < hongRow);
		assertTrue(row(list, Chats.rowOf(list, "小兰")).containsAll(Arrays.asList("你好呀", "1")));
		assertTrue(row(list, hongRow).toString(), row(list, hongRow).containsAll(Arrays.asList("在吗", "2")));
		assertTrue(row(list, Chats.rowOf(list, "蜜友请求")).containsAll(Arrays.asList("小兰请求加你为蜜友", "1")));

		// opening a conversation shows its messages and clears its count
		list.performItemClick(null, hongRow, 0);
		Activity talk = AppDriver.follow(main, 1000);
		assertEquals(TalkActivity.class, talk.getClass());
		assertTrue(Chats.shown(talk).containsAll(Arrays.asList("早上好", "在吗")));
		talk.findViewById(R.id.talk_title_btn_back).performClick();
		AppDriver.follow(main, 500);
		assertFalse(row(list, Chats.rowOf(list, "小红")).contains("2"));
		// Opening 小红's conversation clears her 2, so 4 becomes 2.
		assertEquals("2", badge.getText().toString());

		// a long press deletes a conversation with its messages
		Chats.longPress(list, Chats.rowOf(list, "小兰"));
		assertTrue(AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(main.getString(R.string.msg_pillow_delete_content)));
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		AppDriver.follow(main, 300);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, TalkModel.instance().getMsgList(she.uid, Long.MAX_VALUE, 10).size());
		// Deleting 小兰's conversation drops her unread 1, so 2 becomes 1.
		assertEquals("1", badge.getText().toString());

		// the friend requests entry opens the requests and clears its count
		list.performItemClick(null, Chats.rowOf(list, "蜜友请求"), 0);
		assertEquals(MFRActivity.class, AppDriver.follow(main, 1000).getClass());
		AppDriver.follow(main, 300);
		assertFalse(row(list, Chats.rowOf(list, "蜜友请求")).contains("1"));
		// At zero the badge is hidden rather than showing "0".
		assertEquals(View.GONE, badge.getVisibility());
	}

	private static java.util.List<String> row(ListView list, int position) {
		return AppDriver.visibleTexts(list.getAdapter().getView(position, null, list));
	}
}
