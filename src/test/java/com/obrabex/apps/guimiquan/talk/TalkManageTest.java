/*
 * Drives the private chat screen end to end against a live server through AppDriver and Chats. Two
 * accounts are made friends and two texts are sent and confirmed received. Then each management
 * action is done through the UI and checked on screen, and, where it should last, after reopening
 * the chat or in TalkModel's local store. The steps depend on their order: copy and delete need
 * the sent rows, the clear empties what the reopened chat still showed, and the second report is
 * refused only because the first one succeeded.
 */
package com.obrabex.apps.guimiquan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Managing a private conversation: copy or delete a message, clear the history, report the user. */
@RunWith(RobolectricTestRunner.class)
public class TalkManageTest {

	@Test
	public void copyDeleteClearAndReport() throws Exception {
		// Gives every media source a 1000 ms duration and no prepare delay, so any player the chat
		// creates can prepare under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Account me = AppDriver.logIn("13900000741", "我");
		JSONObject other = AppDriver.register("13900000742", "小红");
		Chats.befriend(me.getAuth(), me.getUid(), other.getString("auth"));
		Chats.Peer her = new Chats.Peer(other);
		Activity main = AppDriver.launch(3000);
		Activity talk = Chats.openChat(main, "小红");
		Chats.send(talk, "第一句");
		Chats.send(talk, "第二句");
		// Waits until she has received both texts, so both rows exist before either is
		// long-pressed.
		her.await(2);

		// a text row offers copy and delete
		ListView rows = Chats.rows(talk);
		int first = Chats.rowOf(rows, "第一句");
		Chats.longPress(rows, first);
		// The long press opens a dialog whose title reads "操 作"; its options are then picked by
		// their labels.
		assertTrue(AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("操 作"));
		Chats.menu("复制该消息");
		ClipboardManager clip = (ClipboardManager) talk.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第一句", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// The same row index is reused, since copying does not change the list.
		Chats.longPress(rows, first);
		Chats.menu("删除该消息");
		assertFalse(Chats.shown(talk).contains("第一句"));
		assertTrue(Chats.shown(talk).contains("第二句"));

		// the row stays deleted when the chat opens again
		talk.findViewById(R.id.talk_title_btn_back).performClick();
		// Reopening rebuilds the list from what is stored, so the deletion must have reached
		// storage, not only the adapter.
		talk = Chats.openChat(main, "小红");
		assertFalse(Chats.shown(talk).contains("第一句"));
		assertTrue(Chats.shown(talk).contains("第二句"));

		// clear the history from the settings sheet
		talk.findViewById(R.id.talk_title_btn_setting).performClick();
		// The first button of the settings sheet clears the history; the wait lets the list
		// refresh.
		ShadowDialog.getLatestDialog().findViewById(R.id.talk_more_btn_1).performClick();
		AppDriver.follow(talk, 200);
		assertFalse(Chats.shown(talk).contains("第二句"));
		// The clear also empties the local store: TalkModel returns none of the messages with her.
		assertEquals(0, TalkModel.instance().getMsgList(her.uid, Long.MAX_VALUE, 10).size());

		// report her with one of the configured reasons; a second report is refused
		for (String expected : new String[] { talk.getString(R.string.gms_report_success), talk.getString(R.string.gms_had_reported) }) {
			// Each pass starts with no toast, so the check below sees only this pass's result: the
			// first report shows the success text, the second the already-reported text.
			ShadowToast.reset();
			talk.findViewById(R.id.talk_title_btn_setting).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.talk_more_btn_2).performClick();
			AppDriver.follow(talk, 1000);
			assertTrue(AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("举 报"));
			// Picks one reason, by its label, from the report dialog.
			Chats.menu("诈骗");
			AppDriver.follow(talk, 1000);
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
	}
}
