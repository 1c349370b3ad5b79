package com.obrabex.apps.guimiquan.guimishuo;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;

import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.MultiPostCallback;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** What the post tests share: other users' posts and replies as their apps send them, and the ways
 * to the lists and rows. */
public class Gms {

	/** The logged-in account as the calls here take a user. */
	public static JSONObject user(Account account) throws Exception {
		// Same keys as register's answer, so post and reply take either kind of user.
		return new JSONObject().put("userid", account.getUid()).put("auth", account.getAuth()).put("pauth", account.getPauth());
	}

	/** A post that a user (register's answer) writes; extra holds more fields of the call. Its tid. */
	public static String post(JSONObject user, String content, String... extra) throws Exception {
		String[] kv = { "auth", user.getString("auth"), "pauth", user.getString("pauth"), "content", content,
				"isanonymous", "0" };
		String[] all = new String[kv.length + extra.length];
		System.arraycopy(kv, 0, all, 0, kv.length);
		System.arraycopy(extra, 0, all, kv.length, extra.length);
		return AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_add.json", all)
				.getJSONObject("data").getJSONObject("thread").getString("tid");
	}

	/** A reply that a user writes to a post; its pid. */
	public static String reply(JSONObject user, String tid, String content, String... extra) throws Exception {
		String[] kv = { "auth", user.getString("auth"), "pauth", user.getString("pauth"), "tid", tid,
				"content", content, "isanonymous", "0" };
		String[] all = new String[kv.length + extra.length];
		System.arraycopy(kv, 0, all, 0, kv.length);
		System.arraycopy(extra, 0, all, kv.length, extra.length);
		return AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/posts_add.json", all)
				.getJSONObject("data").getJSONObject("post").getString("pid");
	}

	/** Uploads a w x h JPEG picture as a user's app does (a token, then the storage host); the
	 * storage host's answer, as the post and reply calls carry it in imagesInfo. */
	public static String picture(JSONObject user, int w, int h) throws Exception {
		// The token is asked for one file named 0.jpg, and the answer is keyed by that name.
		JSONObject token = AppDriver.post(ServerCfg.HOST + "/mobi/v1/qiniu/upload_token_get.json", "auth",
				user.getString("auth"), "pauth", user.getString("pauth"), "scope", "attachment",
				"filename", "[\"0.jpg\"]").getJSONObject("data").getJSONObject("0.jpg");
		File file = File.createTempFile("picture", ".jpg");
		// The new image's pixels are all zero, so the picture is black at the asked size.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("token", token.getString("token"));
		fields.put("key", token.getString("key"));
		// A one-slot array, so the anonymous callback can hand the answer out.
		final String[] answer = new String[1];
		NetUtil.multiPost("http://up.qiniu.com/", fields, Collections.singletonMap("file", file.getPath()),
				new MultiPostCallback() {
					public void onProgress(long count, long allCount) {
					}

					public void onSucc(String resStr) {
						answer[0] = resStr;
					}

					public void onFail() {
					}
				});
		// Read straight after the call. It holds an answer only if onSucc ran before multiPost
		// returned; onFail leaves it null.
		return answer[0];
	}

	/** Taps a push notification carrying a gmq link on the running app; the screen it opens. */
	public static Activity push(Activity main, String link) throws Exception {
		// Restarts MainActivity with from=push and the link, as a tapped notification does. It
		// then waits up to 1500 ms for the screen the link opens.
		return AppDriver.follow(AppDriver.start(new Intent(main, MainActivity.class)
				.putExtra("from", "push").putExtra("link", link)), 1500);
	}

	/** Taps row i (0 = the first row after the list's headers) of a pull list; the screen that follows. */
	public static Activity tapRow(Activity screen, ScrollListView list, int i) throws Exception {
		ListView lv = list.getRefreshableView();
		// i counts from the first row after the headers; the adapter position counts the headers
		// too.
		int position = lv.getHeaderViewsCount() + i;
		// Goes through the list's item-click listener with a freshly built row view. The row's own
		// child views are not clicked.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
		return AppDriver.follow(screen, 1500);
	}
}
