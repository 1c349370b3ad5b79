/*
 * Checks that a text the server does not take while the recipient has blocked the sender is marked
 * failed, and that resending it after the unblock delivers it under the same message id. Blocking
 * and unblocking are done with direct server posts as her, while sending and resending go through
 * the chat UI. Each check rebuilds the row through row, because the view it returns is made fresh
 * from the adapter's current data and does not change afterwards. The last checks compare what she
 * received with the single stored item.
 */
package com.obrabex.apps.guimiquan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.talkClient.TalkClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** Private chat (TalkActivity): a message the server does not take fails and is resent. */
@RunWith(RobolectricTestRunner.class)
public class TalkResendTest {

	@Test
	public void aMessageNotTakenFailsAndIsResent() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Account me = AppDriver.logIn("13900000731", "我");
		JSONObject other = AppDriver.register("13900000732", "小红");
		Chats.befriend(me.getAuth(), me.getUid(), other.getString("auth"));
		Chats.Peer her = new Chats.Peer(other);
		Activity talk = Chats.openChat(AppDriver.launch(3000), "小红");

		// she has blocked me: the server does not take the text, and after 15 s it shows failed
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/add.json", "auth", her.auth, "uid", me.getUid());
		Chats.send(talk, "在吗");
		View row = row(talk, "在吗");
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_me_msg_state_sending).getVisibility());
		// Polls for up to 30 s, letting the UI run 500 ms per turn, and stops as soon as the fail
		// marker shows.
		long end = System.currentTimeMillis() + 30000;
		while (row(talk, "在吗").findViewById(R.id.chat_me_msg_state_fail).getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end) {
			AppDriver.follow(talk, 500);
		}
		// Rebuilt because the view fetched before the loop still shows the sending state.
		row = row(talk, "在吗");
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_me_msg_state_fail).getVisibility());
		// Nothing reached her while she had me blocked.
		assertEquals(0, her.got.size());

		// she unblocks me; the resend goes out with the same id and is taken
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/del.json", "auth", her.auth, "uid", me.getUid());
		// Tapping the fail marker asks for confirmation before anything is resent.
		row.findViewById(R.id.chat_me_msg_state_fail).performClick();
		AppDriver.follow(talk, 100);
		assertTrue(AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定重发该消息？"));
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		TalkClient.RecvMsg m = her.await(1);
		assertEquals("在吗", m.msg);
		AppDriver.follow(talk, 500);
		assertEquals(View.GONE, row(talk, "在吗").findViewById(R.id.chat_me_msg_state_fail).getVisibility());
		List<TalkMsgItem> stored = TalkModel.instance().getMsgList(her.uid, Long.MAX_VALUE, 10);
		// One stored item, not two: the resend reuses the failed message, and its id matches the
		// one she received.
		assertEquals(1, stored.size());
		assertEquals(m.msgId, stored.get(0).msgId);
		assertEquals(TalkMsgItem.MSG_STATE_SUCC, stored.get(0).msgState);
	}

	/** The view of the chat's row that shows text. */
	private static View row(Activity talk, String text) {
		ListView list = Chats.rows(talk);
		// A null convert view makes the adapter inflate a new row from its current data.
		return list.getAdapter().getView(Chats.rowOf(list, text), null, list);
	}
}
