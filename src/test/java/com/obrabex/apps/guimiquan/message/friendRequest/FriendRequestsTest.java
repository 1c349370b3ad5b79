/*
 * Builds five incoming friend requests on StubServer, one of them a voice request whose clip is
 * uploaded through the app's own FileUploader. It then works through them on MFRActivity, reached
 * from the Message tab's request row. Accept, ignore, block and clear each pass a confirm dialog
 * checked by confirm, report goes through a menu choice, and each action ends in a tip. Server
 * state is then read back with AppDriver.post. Rows are tapped through click, and they run from
 * the last request sent at row 0 to the first at row 4.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Friend requests from the Message tab: accept (and already friends), ignore, block, report, a voice
 * request's clip, clear all. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {

	@Test
	public void handlesIncomingRequests() throws Exception {
		Account me = AppDriver.logIn("13800607001", "小收");
		JSONObject an = ask("13800607002", "安安", me, "msg", "我是安安");
		JSONObject bei = AppDriver.register("13800607003", "贝贝");
		String clip = uploadClip("贝贝的声音");
		// The voice path is sent with a leading slash, and the length of 2500 is expected to show
		// as 2" in her row.
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_request.json", "auth", bei.getString("auth"),
				"uid", me.getUid(), "voice", "/" + clip, "voiceLength", "2500");
		JSONObject qian = ask("13800607004", "茜茜", me, "msg", "我是茜茜");
		JSONObject ding = ask("13800607005", "丁丁", me, "msg", "我是丁丁");
		ask("13800607006", "娥娥", me, "msg", "我是娥娥");

		Activity main = AppDriver.launch(3000);
		main.findViewById(R.id.main_tab_msg).performClick();
		View chats = main.findViewById(R.id.mpt_index_listview);
		// the request's row comes with the polled message centre
		long end = System.currentTimeMillis() + 10000;
		// The app is followed in 300 ms steps for up to 10 s until the message list has at least
		// one row.
		while (People.rows(chats).getCount() == 0 && System.currentTimeMillis() < end) {
			AppDriver.follow(main, 300);
		}
		assertTrue(People.row(chats, 0).toString(), People.row(chats, 0).contains("娥娥请求加你为蜜友"));
		People.tapRow(chats, 0);
		Activity requests = AppDriver.follow(main, 800);
		assertEquals(MFRActivity.class, requests.getClass());
		View list = requests.findViewById(R.id.message_friend_request_list);
		// Five requests in reverse order of sending: 娥娥 at row 0 down to 安安 at row 4.
		assertEquals(5, People.rows(list).getCount());
		assertTrue(People.row(list, 4).containsAll(java.util.Arrays.asList("安安", "我是安安")));
		assertTrue(People.row(list, 3).containsAll(java.util.Arrays.asList("贝贝", "2\"")));

		// Accept: we are friends, and a tip opens our chat.
		click(list, 4, R.id.item_msg_friend_request_accept);
		confirm(requests, R.string.mfr_alert_msg_accept);
		AppDriver.follow(requests, 800);
		assertEquals(requests.getString(R.string.mfr_accept_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(People.row(list, 4).toString(), People.row(list, 4).contains("已添加"));
		assertEquals(an.getString("userid"), friends(me).getJSONObject(0).getString("userid"));
		// The first message of her chat must be the tip saying she was added.
		List<TalkMsgItem> tips = TalkModel.instance().getMsgList(an.getString("userid"), Long.MAX_VALUE, 10);
		assertEquals("你已添加了【安安】现在可以开始聊天了", tips.get(0).msg);

		// Her voice request: the clip comes from the CDN and a tap plays it.
		final MediaPlayer[] player = new MediaPlayer[1];
		// The create listener keeps the MediaPlayer the app makes, and the info provider gives any
		// source a length of 2500 ms, so the shadow player has something to play.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2500, 0));
		// AudioModel must report the clip at its CDN address before the play button is tapped.
		assertTrue(AudioModel.getInstance(requests).hasAudio(ServerCfg.CDN + "/" + clip));
		click(list, 3, R.id.item_msg_friend_request_btn_voice);
		AppDriver.follow(requests, 300);
		assertTrue(player[0].isPlaying());

		// Meanwhile I asked 贝贝 myself and she accepted: her old request says we are friends already.
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_request.json", "auth", me.getAuth(), "uid", bei.getString("userid"), "msg", "hi");
		// 贝贝's request list is read so that she can agree to mine, and entry 0 is taken as the one
		// just sent.
		String mine = AppDriver.post(ServerCfg.HOST + "/mobi/v6/friend/vali_list.json", "auth", bei.getString("auth"), "beforeid", "")
				.getJSONArray("data").getJSONObject(0).getString("id");
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_agree.json", "auth", bei.getString("auth"), "id", mine);
		click(list, 3, R.id.item_msg_friend_request_accept);
		confirm(requests, R.string.mfr_alert_msg_accept);
		AppDriver.follow(requests, 800);
		assertEquals(requests.getString(R.string.mfr_already_friend), ShadowToast.getTextOfLatestToast());

		// Ignore 茜茜, block 丁丁, report 娥娥 (rows 2, 1, 0).
		click(list, 2, R.id.item_msg_friend_request_btn_ignore);
		confirm(requests, R.string.mfr_alert_msg_ignore);
		AppDriver.follow(requests, 800);
		assertEquals(requests.getString(R.string.mfr_ignore_succ), ShadowToast.getTextOfLatestToast());
		click(list, 1, R.id.item_msg_friend_request_btn_addInBlacklist);
		confirm(requests, R.string.mfr_alert_msg_black);
		AppDriver.follow(requests, 800);
		assertEquals(requests.getString(R.string.mfr_add_to_black_list_succ), ShadowToast.getTextOfLatestToast());
		// 丁丁 must be the first entry of my blacklist on the server.
		assertEquals(ding.getString("userid"), AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/all.json",
				"auth", me.getAuth()).getJSONArray("data").getString(0));
		click(list, 0, R.id.item_msg_friend_request_btn_report);
		AppDriver.follow(requests, 800);
		// Report goes through a menu instead of a confirm, and the 诈骗 entry is chosen as the
		// reason.
		People.menu("诈骗");
		AppDriver.follow(requests, 800);
		assertEquals(requests.getString(R.string.mfr_report_succ), ShadowToast.getTextOfLatestToast());
		// Ignore, block and report each removed a row, so 5 − 3 leaves 2, both here and on the
		// server, and 茜茜 must not be among them.
		assertEquals(2, People.rows(list).getCount());
		JSONArray left = AppDriver.post(ServerCfg.HOST + "/mobi/v6/friend/vali_list.json", "auth", me.getAuth(),
				"beforeid", "").getJSONArray("data");
		assertEquals(2, left.length());
		assertTrue(!left.toString().contains(qian.getString("userid")));

		// Clear all, then nothing is left to clear.
		requests.findViewById(R.id.message_friend_request_title_btn_clear).performClick();
		confirm(requests, R.string.mfr_alert_msg_clear);
		AppDriver.follow(requests, 800);
		assertEquals(requests.getString(R.string.mfr_clear_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(0, People.rows(list).getCount());
		requests.findViewById(R.id.message_friend_request_title_btn_clear).performClick();
		// With nothing left, the clear button must give the nothing-to-clear tip straight away,
		// with no confirm tapped.
		assertEquals(requests.getString(R.string.mfr_clear_null), ShadowToast.getTextOfLatestToast());
	}

	/** A new user who sends me a friend request. */
	private static JSONObject ask(String phone, String name, Account me, String... request) throws Exception {
		// Only request[0] and request[1] are sent, as one extra form field and its value, such as
		// msg and the greeting.
		JSONObject her = AppDriver.register(phone, name);
		String[] form = { "auth", her.getString("auth"), "uid", me.getUid(), request[0], request[1] };
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/vali_request.json", form);
		return her;
	}

	/** Uploads a voice clip with the app's uploader, as the sender's app does; returns its key. */
	private static String uploadClip(String content) throws Exception {
		// The file holds the given text as UTF-8 bytes under an .amr name, and only the key the
		// uploader reports back is used.
		File file = File.createTempFile("clip", ".amr");
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		final String[] key = new String[1];
		new FileUploader(RuntimeEnvironment.getApplication(), "chat", Uri.fromFile(file), new FileUploader.UploadCallback() {
			public void onSuccess(int index, String k, String response) {
				key[0] = k;
			}

			public void onProgress(int index, long current, long total) {
			}

			public void onFailed(int index, int code) {
			}

			public void onCancel(int index) {
			}
		}).execute();
		// Waits up to 100 rounds of 50 ms, about 5 s, idling the main looper so the callback can
		// run. It returns null if no success arrived.
		for (int i = 0; i < 100 && key[0] == null; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return key[0];
	}

	/**
	 * Lists the account's friends on the GMS host, and the accept check reads entry 0.
	 */
	private static JSONArray friends(Account me) throws Exception {
		return AppDriver.post(ServerCfg.HOST_GMS + "/v1/friend/list.json", "auth", me.getAuth()).getJSONArray("data");
	}

	/** Taps a view of a row (the row as the list shows it). */
	private static void click(View list, int position, int id) {
		Adapter rows = People.rows(list);
		// Passing null as the convert view makes getView build a new view for that position rather
		// than reuse one.
		rows.getView(position, null, People.list(list)).findViewById(id).performClick();
	}

	private static void confirm(Activity a, int question) {
		// Fails unless the dialog's visible text includes the expected question, then taps its OK.
		assertTrue(AppDriver.visibleTexts(People.dialog().getWindow().getDecorView()).contains(a.getString(question)));
		People.dialog().findViewById(R.id.dialog_common_ok).performClick();
	}
}
