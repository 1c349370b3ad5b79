/*
 * Seeds two posts and two replies for the current user: one reply on the other account's post and
 * one on the current user's first post. Each mySpeech list fragment is then shown on a bare
 * FragmentActivity. Posts are listed newest first, and the older post is deleted through the
 * long-press menu and the confirm dialog. After that, the reply on the deleted post reports its
 * post as gone when tapped, while the reply on the other account's post opens the detail screen
 * and is deleted the same way. The rows and texts helpers skip header and footer views, so
 * positions count only data rows.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechMainTab1Fragment;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechMainTab2Fragment;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * My posts and my replies (mine/mySpeech): listed, opened, deleted. Nothing in the app places these
 * two list fragments, so the test puts each on a plain screen of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MineSpeechTest {

	@Test
	public void myPostsAndRepliesAreListedAndDeleted() throws Exception {
		JSONObject lily = AppDriver.register("13820000091", "莉莉");
		// The other account's post exists only to receive one of the current user's replies.
		String hers = post(lily.getString("auth"), "莉莉的帖子");
		Account me = AppDriver.logIn("13820000092", "小美");
		// The first post's tid is kept so that a reply can target it; once the post is deleted,
		// that reply reports it gone.
		String first = post(me.getAuth(), "我的第一帖");
		post(me.getAuth(), "我的第二帖");
		reply(me.getAuth(), hers, "说得好");
		reply(me.getAuth(), first, "补充一下");
		// The app is launched for the logged-in session; the fragments are then hosted on their
		// own screens.
		AppDriver.launch(2500);

		// My posts, the latest first; the first one deleted from its menu.
		ListView posts = show(new MySpeechMainTab1Fragment());
		assertEquals(2, rows(posts));
		assertTrue(texts(posts, 0).toString(), texts(posts, 0).contains("我的第二帖"));
		assertTrue(texts(posts, 1).contains("我的第一帖"));
		// The listener is called directly, with no row view, for the second row, the older first
		// post.
		posts.getOnItemLongClickListener().onItemLongClick(posts, null, 1, 1);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gmq_menu_list)).performItemClick(null, 1, 1);
		// The confirm text warns that deleting a post costs 10 points.
		assertEquals("确定要删除该帖子吗？删除帖子扣10积分。",
				AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		// The list's context is the host activity made in show, so it is the one run forward here.
		AppDriver.follow((Activity) posts.getContext(), 800);
		assertEquals("帖子已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(posts));
		// The server's own thread list confirms that one post remains.
		assertEquals(1, AppDriver.post(ServerCfg.HOST + "/mobi/v5/my/thread_list.json", "auth", me.getAuth())
				.getJSONArray("data").length());

		// My replies, the latest first: one whose post is gone, one that opens its post; then deleted.
		ListView replies = show(new MySpeechMainTab2Fragment());
		Activity host = (Activity) replies.getContext();
		assertEquals(2, rows(replies));
		assertTrue(texts(replies, 0).toString(), texts(replies, 0).contains("补充一下"));
		assertTrue(texts(replies, 1).contains("说得好"));
		// The newest reply is on the post just deleted, so tapping it only shows a toast.
		replies.performItemClick(null, 0, 0);
		assertEquals("该帖子已被删除", ShadowToast.getTextOfLatestToast());
		replies.performItemClick(null, 1, 1);
		// The older reply is on the other account's post, which still exists, so its detail screen
		// opens.
		assertEquals(GmsDetailActivity.class, AppDriver.follow(host, 300).getClass());
		// The reply on the other account's post is the one deleted.
		replies.getOnItemLongClickListener().onItemLongClick(replies, null, 1, 1);
		assertEquals("确定要删除该回复吗？删除回复扣5积分。",
				AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		AppDriver.follow(host, 800);
		assertEquals("回复已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(replies));
		// The remaining row is the reply on the deleted post.
		assertTrue(texts(replies, 0).contains("补充一下"));
	}

	/** Puts a list fragment on a screen of its own and waits for its first page. */
	private static ListView show(Fragment fragment) throws Exception {
		// setup drives the host through create, start and resume before the fragment is added.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// The pending transaction is run now so that the fragment's view exists before the first
		// page loads.
		host.getSupportFragmentManager().executePendingTransactions();
		AppDriver.follow(host, 800);
		// The ScrollListView wraps the real ListView, which getRefreshableView returns.
		return ((ScrollListView) fragment.getView().findViewById(R.id.common_activity_scrollListView)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// The adapter count includes header and footer views, so both are subtracted to count data
		// rows only. For example, 4 entries with one header and one footer give 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static List<String> texts(ListView list, int position) {
		// The position is shifted by the header count so that 0 means the first data row.
		View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
		return AppDriver.visibleTexts(row);
	}

	private static String post(String auth, String content) throws Exception {
		// The new thread's tid is read from data.thread and returned for replies to target.
		return AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_add.json", "auth", auth, "content", content)
				.getJSONObject("data").getJSONObject("thread").getString("tid");
	}

	private static void reply(String auth, String tid, String content) throws Exception {
		AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/posts_add.json", "auth", auth, "tid", tid, "content", content);
	}
}
