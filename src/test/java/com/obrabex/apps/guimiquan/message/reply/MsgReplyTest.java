/*
 * Drives the notices screen against the test server. One account posts; a second account replies,
 * loves the post and mentions the first in its own post; then the test opens the notices from the
 * messages tab. It checks the three rows and their order, that a row opens its post, and that a
 * long press deletes one. Nineteen more replies then bring a second page, and a final offline
 * start must show both pages from what was kept.
 */
package com.obrabex.apps.guimiquan.message.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.talk.Chats;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Notices of replies, love and @mentions on my posts (MsgReplyIndexActivity). */
@RunWith(RobolectricTestRunner.class)
public class MsgReplyTest {

	@Test
	public void repliesLoveAndMentionsOpenTheirPostAndCanBeDeleted() throws Exception {
		Account me = AppDriver.logIn("13900000771", "我");
		JSONObject her = AppDriver.register("13900000772", "小红");
		String tid = AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_add.json", "auth", me.getAuth(),
				"content", "今天好开心").getJSONObject("data").getJSONObject("thread").getString("tid");
		AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/posts_add.json", "auth", her.getString("auth"), "tid", tid, "content", "恭喜你");
		AppDriver.post(ServerCfg.HOST + "/mobi/v1/stream/threads_vote_good.json", "auth", her.getString("auth"), "tid", tid);
		// The short pause gives the mention a later time than the reply and the love, and the rows
		// below expect the mention first.
		Thread.sleep(20);
		AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_add.json", "auth", her.getString("auth"),
				"content", "快来看", "at", me.getUid());

		// the messages tab shows the notices' entry once the message centre counts them
		Activity main = AppDriver.launch(3000);
		main.findViewById(R.id.main_tab_msg).performClick();
		ListView tab = (ListView) main.findViewById(R.id.mpt_index_listview);
		// Polls in 300 ms steps for at most 10 s until the entry appears; on timeout the loop just
		// ends and the steps below run anyway.
		long end = System.currentTimeMillis() + 10000;
		while (!AppDriver.visibleTexts(tab).contains("与我相关") && System.currentTimeMillis() < end) {
			AppDriver.follow(main, 300);
		}
		AppDriver.clickRow(tab, "与我相关");
		Activity notices = AppDriver.follow(main, 1500);
		assertEquals(MsgReplyIndexActivity.class, notices.getClass());
		ListView list = ((ScrollListView) notices.findViewById(R.id.message_list)).getRefreshableView();
		// Footer rows are subtracted, so only notices are counted.
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(row(list, 0).toString(), row(list, 0).containsAll(Arrays.asList("小红：我在帖子中呼唤你，速速回应~", "快来看", "@我")));
		assertTrue(row(list, 1).toString(), row(list, 1).containsAll(Arrays.asList("小红:恭喜你", "回复你的帖子：今天好开心")));
		assertTrue(row(list, 2).toString(), row(list, 2).containsAll(Arrays.asList("来自：@小红", "在帖子：今天好开心")));

		// a notice opens its post
		list.performItemClick(null, 1, 0);
		Activity detail = AppDriver.follow(notices, 500);
		assertEquals(GmsDetailActivity.class, detail.getClass());
		assertEquals(tid, detail.getIntent().getStringExtra("postId"));

		// a long press deletes a notice, on the server too
		Chats.longPress(list, 2);
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), notices.getString(R.string.ok));
		AppDriver.follow(notices, 500);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		notices.finish();
		// After the deletion 2 notices remain, and 19 more replies make 21; the test expects the
		// extra ones to arrive through a second page.
		for (int i = 0; i < 19; i++) {
			AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/posts_add.json", "auth", her.getString("auth"), "tid", tid, "content", "好看" + i);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgReplyIndexActivity.class);
		notices = AppDriver.follow(AppDriver.start(intent), 1500);
		list = ((ScrollListView) notices.findViewById(R.id.message_list)).getRefreshableView();
		// Selecting the second-to-last row brings the end of the list into view, which is where
		// the next page is fetched; 100 ms later the count must be 2 + 19 = 21.
		list.setSelection(list.getAdapter().getCount() - 2);
		AppDriver.later(notices, 100);
		assertEquals(21, list.getAdapter().getCount() - list.getFooterViewsCount());

		// offline next time: the kept rows (both pages) are shown, each once
		notices.finish();
		ConnectivityManager cm = (ConnectivityManager) notices.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the rows come from what the
		// earlier run kept. A count of 21 again means both pages were kept and no row is repeated.
		shadowOf(cm).setActiveNetworkInfo(null);
		list = ((ScrollListView) AppDriver.start(intent).findViewById(R.id.message_list)).getRefreshableView();
		assertEquals(21, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	/**
	 * Builds a fresh view for the position and returns its visible texts, so the checks don't
	 * depend on which rows are on screen.
	 */
	private static List<String> row(ListView list, int position) {
		return AppDriver.visibleTexts(list.getAdapter().getView(position, null, list));
	}
}
