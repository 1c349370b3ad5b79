/*
 * Publishes one article to the stub server, with a comment from bei. As a reader it then reaches
 * the article through the Find tab's grid and the heart-hole list, and on the article screen it
 * comments, collects and uncollects, shares, reports bei's comment twice, and deletes the reader's
 * own comment. comments is fetched once, and the order of steps fixes its positions: position 1 is
 * bei's comment and position 2 the reader's new one. menu() and pick() act on the latest menu
 * dialog, so each pick must follow the dialog it means.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.HeartHoleListActivity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.GmsHeartHoleDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.Posts;

/** The heart hole's articles from the Find tab: the list, an article read, commented (not empty),
 * collected and uncollected, shared; a comment reported once, my own deleted. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Test
	public void readsCommentsCollectsAndShares() throws Exception {
		String id = Posts.publishArticle("学会爱自己", "爱自己是终身浪漫的开始", "成长", new byte[] { 1, 2, 3 },
				"第一段：照顾好自己的情绪。", "第二段：给自己留一点时间。");
		JSONObject bei = AppDriver.register("13800401502", "小贝");
		AppDriver.post(ServerCfg.HOST + "/mobi/v6/hearthole/article_post_add.json", "auth", bei.getString("auth"),
				"id", id, "content", "写得真好", "isanonymous", "0");
		AppDriver.logIn("13800401501", "小读");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_find).performClick();
		AppDriver.follow(main, 300);
		GridView grid = (GridView) main.findViewById(R.id.fragment_find_gridview);
		// Grid cell 1 opens the heart-hole list. The first row after the headers is the article,
		// showing its title, summary, tag and a 0.
		grid.getAdapter().getView(1, null, grid).performClick();
		Activity list = AppDriver.follow(main, 1500);
		assertEquals(HeartHoleListActivity.class, list.getClass());
		ListView rows = ((ScrollListView) list.findViewById(R.id.common_activity_scrollListView)).getRefreshableView();
		List<String> row = AppDriver.visibleTexts(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows));
		assertTrue(row.toString(), row.containsAll(Arrays.asList("学会爱自己", "爱自己是终身浪漫的开始", "成长", "0")));

		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Activity article = AppDriver.follow(list, 1500);
		assertEquals(GmsHeartHoleDetailActivity.class, article.getClass());
		List<String> texts = AppDriver.visibleTexts(article.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("闺蜜心语", "学会爱自己", "评论(1)")));

		// The reply dialog is read at once, without waiting. An empty send gives the empty tip;
		// the typed comment is then sent and appears at position 2.
		article.findViewById(R.id.detail_bottom_layout_reply).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		reply.findViewById(R.id.btn_reply_msg_send).performClick();
		assertEquals(article.getString(R.string.reply_content_null_tip), ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.reply_msg_content_text)).setText("我也要爱自己");
		reply.findViewById(R.id.btn_reply_msg_send).performClick();
		AppDriver.follow(article, 1000);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		ListView comments = ((ScrollListView) article.findViewById(R.id.heart_hole_detail_listview)).getRefreshableView();
		assertTrue(AppDriver.visibleTexts(comments.getAdapter().getView(2, null, comments)).contains("我也要爱自己"));

		// The collect button toggles: the first tap collects the article and the second removes
		// it.
		article.findViewById(R.id.detail_bottom_layout_collect).performClick();
		AppDriver.follow(article, 800);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		article.findViewById(R.id.detail_bottom_layout_collect).performClick();
		AppDriver.follow(article, 800);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

		article.findViewById(R.id.detail_bottom_layout_share).performClick();
		AppDriver.follow(article, 1500);
		assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());

		String[] tips = { "举报成功，我们会尽快处理", "你已经举报过了" };
		for (String tip : tips) {
			// A long press on bei's comment at position 1 opens the menu. pick 1 chooses report in
			// the two-item menu and pick 0 chooses the first reason. The first round succeeds and
			// the second is refused.
			comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 0);
			assertEquals("[复制, 举报]", menu().toString());
			pick(article, 1);
			pick(article, 0);
			assertEquals(tip, ShadowToast.getTextOfLatestToast());
		}
		// The reader's own comment at position 2 offers a third item, delete, which asks for
		// confirmation before anything is sent.
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 2, 0);
		pick(article, 2);
		assertTrue(AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要删除该评论吗？"));
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		AppDriver.follow(article, 1000);
		// After the delete, the server again lists one comment and the head shows a count of 1,
		// with only bei's comment left.
		assertEquals(1, AppDriver.post(ServerCfg.HOST + "/mobi/v6/hearthole/article_post_list.json", "id", id).getInt("total"));
		assertEquals("评论(1)", ((TextView) article.findViewById(R.id.heart_hole_detail_head_view_replynum)).getText().toString());
	}

	/**
	 * Gathers the visible texts of every row in the latest menu dialog, in adapter order.
	 */
	private static List<String> menu() {
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gmq_menu_list);
		List<String> items = new java.util.ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			items.addAll(AppDriver.visibleTexts(menu.getAdapter().getView(i, null, menu)));
		}
		return items;
	}

	/**
	 * Clicks item item of the latest menu, then gives the screen 800 ms for the resulting dialog
	 * or toast to appear.
	 */
	private static void pick(Activity screen, int item) throws Exception {
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gmq_menu_list);
		menu.performItemClick(null, item, item);
		AppDriver.follow(screen, 800);
	}
}
