package com.obrabex.apps.guimiquan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Private chat (TalkActivity): history from the device, the draft, and text the code refuses. */
@RunWith(RobolectricTestRunner.class)
public class TalkHistoryTest {

	@Test
	public void historyPagesBackDraftsKeepAndBadTextIsRefused() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Account me = AppDriver.logIn("13900000721", "我");
		JSONObject other = AppDriver.register("13900000722", "小红");
		Chats.befriend(me.getAuth(), me.getUid(), other.getString("auth"));
		Chats.Peer her = new Chats.Peer(other);
		Activity main = AppDriver.launch(3000);
		// Each message must be taken before the next is sent, so all twelve are stored in order.
		for (int i = 1; i <= 12; i++) {
			her.say(me.getUid(), 0, "第" + i + "条");
			her.awaitTaken(i);
		}
		Activity talk = Chats.openChat(main, "小红");
		List<String> shown = Chats.shown(talk);
		// The first page holds the ten newest, 3 to 12.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("第3条", "第12条")));
		assertFalse(shown.contains("第2条"));

		// pulling down loads the older ones; the next pull finds none, and the one after says so
		pullDown(talk);
		assertTrue(Chats.shown(talk).containsAll(Arrays.asList("第1条", "第2条")));
		// The toast is reset so an earlier toast cannot satisfy the null check.
		ShadowToast.reset();
		// The first pull loads 1 and 2. The second finds nothing and shows no toast; only the
		// third says there is no more.
		pullDown(talk);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		pullDown(talk);
		assertEquals(talk.getString(R.string.talk_no_more_msg), ShadowToast.getTextOfLatestToast());

		// blank text is refused; text over 512 is cut to 512
		Chats.send(talk, "   ");
		assertEquals(talk.getString(R.string.reply_content_null_tip), ShadowToast.getTextOfLatestToast());
		EditText input = (EditText) talk.findViewById(R.id.chat_content_text);
		// 600 characters are typed; the input keeps 512 and shows the over-limit toast.
		input.setText(new String(new char[600]).replace('\0', '长'));
		AppDriver.follow(talk, 100);
		assertEquals(talk.getString(R.string.post_surpass_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(512, input.getText().length());
		talk.findViewById(R.id.chat_send_btn).performClick();
		// The blank text was refused, so the cut text is her first message.
		assertEquals(512, her.await(1).msg.length());

		// an unsent text is kept as the draft and comes back when the chat opens again
		input.setText("还没写完");
		// Leaving the chat with text still unsent stores that text as the draft.
		talk.findViewById(R.id.talk_title_btn_back).performClick();
		assertTrue(talk.isFinishing());
		talk = Chats.openChat(main, "小红");
		assertEquals("还没写完", ((EditText) talk.findViewById(R.id.chat_content_text)).getText().toString());
	}

	/** Scrolls the chat to its top and pulls down. */
	private static void pullDown(Activity talk) throws Exception {
		ScrollListView list = (ScrollListView) talk.findViewById(R.id.talk_msg_list);
		list.getRefreshableView().setSelection(0);
		AppDriver.follow(talk, 100);
		AppDriver.pullDown(list);
		AppDriver.follow(talk, 300);
	}
}
