/*
 * Opens the friend list in the mode the picture viewer uses, with a SendPictureCommand carrying a
 * picture address in the intent. It checks that tapping a friend asks for confirmation by name. It
 * then checks that confirming finishes the picker and opens the chat with that friend with
 * CLEAR_TOP set, and that the newest stored message for her contains the picture path.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.mine.friend.command.SendPictureCommand;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending a picture to a friend: the picture viewer's friend picker, the confirm, then her chat. */
@RunWith(RobolectricTestRunner.class)
public class SendPictureTest {

	@Test
	public void sendsAPictureToAFriendsChat() throws Exception {
		Account me = AppDriver.logIn("13800614001", "小图");
		JSONObject her = AppDriver.register("13800614002", "Bella");
		People.befriend(her.getString("auth"), me.getUid(), me.getAuth());
		Activity main = AppDriver.launch(2500);

		// What the picture viewer's "send to a friend" starts.
		Activity picker = AppDriver.start(new Intent(main, MineFriendActivity.class)
				.putExtra("command", new SendPictureCommand(ServerCfg.CDN + "/post/cat.jpg")));
		AppDriver.follow(picker, 800);
		ListView list = (ListView) picker.findViewById(R.id.mine_friend_datalist);
		People.tapRow(list, 0);
		assertEquals("确定将图片发送给Bella?", ((TextView) People.dialog().findViewById(R.id.dialog_common_msg)).getText().toString());
		People.dialog().findViewById(R.id.dialog_common_ok).performClick();
		assertTrue(picker.isFinishing());
		Activity chat = AppDriver.follow(picker, 800);
		assertEquals(TalkActivity.class, chat.getClass());
		assertEquals(her.getString("userid"), chat.getIntent().getStringExtra("friend_id"));
		assertEquals("Bella", chat.getIntent().getStringExtra("friend_name"));
		// The mask tests the CLEAR_TOP bit alone, since other flags may be set as well.
		assertTrue((chat.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The message is read from the local talk model rather than the screen.
		String sent = com.obrabex.apps.guimiquan.talk.model.TalkModel.instance()
				.getMsgList(her.getString("userid"), Long.MAX_VALUE, 10).get(0).msg;
		// contains is used because the stored message may hold more than the path, and sent is
		// passed as the assertion message so a failure prints it.
		assertTrue(sent, sent.contains("/post/cat.jpg"));
	}
}
