/*
 * Checks loving posts through the new-thread list, through the detail screen opened from a list
 * row, and through a detail pushed by link, against both the shown counts and the server's stored
 * count. bei writes four posts first, so the list shows them newest first: row 2 is first (the tid
 * check confirms it), row 0 is third, and head is reached only by link. The views of the list and
 * the detail stay in use after later screens open. The order of steps therefore matters; for
 * example, third is deleted only after the list has loaded it.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.guimishuo.Gms;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Love from a list row (the first one reaches a love medal), from the detail's bottom bar (the
 * avatar goes first among the likers) and head, once only; the love list; a deleted post can't be loved. */
@RunWith(RobolectricTestRunner.class)
public class LoveTest {

	@Test
	public void givesLoveOnceAndListsWhoGaveIt() throws Exception {
		JSONObject bei = AppDriver.register("13800400402", "小贝");
		String head = Gms.post(bei, "从头部送爱心");
		String first = Gms.post(bei, "第一篇帖子来啦");
		Gms.post(bei, "第二篇帖子来啦");
		String third = Gms.post(bei, "第三篇帖子来啦");
		AppDriver.logIn("13800400401", "小爱");
		Activity main = AppDriver.launch(2500);
		Activity list = Gms.push(main, "gmq://new_thread");
		ScrollListView rows = (ScrollListView) list.findViewById(R.id.common_activity_new_scrollListView);

		// Row 1 is a post no one has loved yet, so its count cell shows the label instead of a
		// number. One tap turns that into 1 and, as this user's first love, also brings up the
		// medal dialog.
		View second = row(rows, 1);
		assertEquals("爱心", ((TextView) second.findViewById(R.id.main_entity_post_goodNum)).getText().toString());
		second.findViewById(R.id.main_entity_post_good_layout).performClick();
		AppDriver.follow(list, 1000);
		assertEquals("1", ((TextView) second.findViewById(R.id.main_entity_post_goodNum)).getText().toString());
		Dialog medal = ShadowDialog.getLatestDialog();
		assertTrue(medal.isShowing());
		// A second tap on the same row must not count twice, so the count stays at 1.
		second.findViewById(R.id.main_entity_post_good_layout).performClick();
		AppDriver.follow(list, 800);
		assertEquals("1", ((TextView) second.findViewById(R.id.main_entity_post_goodNum)).getText().toString());

		// third is deleted on the server after the list has loaded it, so row 0 is still on
		// screen. Tapping its love therefore reaches the server for a post that is gone, and the
		// failure toast must follow.
		AppDriver.post(ServerCfg.HOST + "/mobi/v1/my/thread_del.json", "auth", bei.getString("auth"), "tid", third);
		row(rows, 0).findViewById(R.id.main_entity_post_good_layout).performClick();
		AppDriver.follow(list, 1000);
		assertEquals("送爱心失败！", ShadowToast.getTextOfLatestToast());

		Activity detail = Gms.tapRow(list, rows, 2);
		assertEquals(first, ((GmsDetailActivity) detail).getMainPojo().getTid());
		// The bottom-bar love adds the user's avatar to the likers strip. The head's love button
		// is then a repeat on the same post, so the strip keeps one child and the good count read
		// back from the detail endpoint stays 1.
		detail.findViewById(R.id.gms_detail_bottom_layout_zan).performClick();
		AppDriver.follow(detail, 1000);
		ViewGroup likers = (ViewGroup) detail.findViewById(R.id.gms_detail_zan_people_container);
		assertEquals(1, likers.getChildCount());
		detail.findViewById(R.id.gms_detail_good_layout).performClick();
		AppDriver.follow(detail, 800);
		assertEquals(1, likers.getChildCount());
		JSONObject stored = AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_detail.json", "tid", first);
		assertEquals(1, stored.getJSONObject("data").getJSONObject("status").getInt("good"));

		// head was never loved, so a detail pushed for it starts from zero, and one tap on its
		// head love shows 1.
		Activity other = Gms.push(main, "gmq://thread?id=" + head);
		other.findViewById(R.id.gms_detail_good_layout).performClick();
		AppDriver.follow(other, 1000);
		assertEquals("1", ((TextView) other.findViewById(R.id.gms_detail_goodNum)).getText().toString());

		// Tapping the likers strip opens the love list. Its title carries the count in brackets,
		// and its first row names the user who gave the love.
		detail.findViewById(R.id.gms_detail_zan_people_layout).performClick();
		Activity lovers = AppDriver.follow(detail, 1500);
		assertEquals(GmsLoveListActivity.class, lovers.getClass());
		assertTrue(AppDriver.visibleTexts(lovers.getWindow().getDecorView()).contains("喜欢的人(1)"));
		ListView lv = ((ScrollListView) lovers.findViewById(R.id.gms_lovelist_scroll)).getRefreshableView();
		assertTrue(AppDriver.visibleTexts(lv.getAdapter().getView(0, null, lv)).contains("小爱"));
	}

	/**
	 * Maps a data row index to an adapter position by skipping the list's header views, so
	 * row(rows, 0) is the first post whatever headers the scroll list adds. Callers keep the
	 * returned view and read it again after clicks.
	 */
	private static View row(ScrollListView rows, int i) {
		ListView lv = rows.getRefreshableView();
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}
}
