/*
 * Collects a post from its detail's more menu and checks Mine's collection after each step.
 * Collecting gives "收藏成功" and one row, and uncollecting gives "已取消收藏" and none. A post whose
 * detail was opened before the author deleted it on the server gives "该帖子已被删除！" when collected.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.guimishuo.Gms;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.myCollection.MineCollectionActivity;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Collecting a post from its detail's menu: it shows in Mine's collection; uncollected it is gone;
 * a post deleted meanwhile can't be collected. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@Test
	public void collectsAndUncollects() throws Exception {
		JSONObject bei = AppDriver.register("13800400502", "小贝");
		String tid = Gms.post(bei, "收藏这篇护肤心得");
		String gone = Gms.post(bei, "这篇马上删掉");
		AppDriver.logIn("13800400501", "小藏");
		Activity main = AppDriver.launch(2500);

		Activity detail = Gms.push(main, "gmq://thread?id=" + tid);
		menu(detail, "收藏");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, collection(main));

		menu(detail, "取消收藏");
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, collection(main));

		Activity other = Gms.push(main, "gmq://thread?id=" + gone);
		// The delete comes after the detail is open, so the screen still shows the post when
		// collect is tapped.
		AppDriver.post(ServerCfg.HOST + "/mobi/v1/my/thread_del.json", "auth", bei.getString("auth"), "tid", gone);
		menu(other, "收藏");
		assertEquals("该帖子已被删除！", ShadowToast.getTextOfLatestToast());
	}

	/** Picks an item of the detail's "more" menu. */
	static void menu(Activity detail, String item) throws Exception {
		// The more button opens the menu dialog, and the item is then clicked by its text in the
		// latest dialog.
		detail.findViewById(R.id.gms_detail_title_btn_more).performClick();
		AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
		// Waiting lets the menu action's server answer arrive before the caller reads the toast.
		AppDriver.follow(detail, 1000);
	}

	/** Opens Mine's collection from the Mine tab; how many rows it lists. */
	private static int collection(Activity main) throws Exception {
		main.findViewById(R.id.main_tab_mine).performClick();
		// The Mine tab's collect entry is clicked right after the tab, so the screen that follows
		// must be MineCollectionActivity.
		main.findViewById(R.id.homeinfo_collect_txt).performClick();
		Activity mine = AppDriver.follow(main, 1000);
		assertEquals(MineCollectionActivity.class, mine.getClass());
		ListView list = ((ScrollListView) mine.findViewById(R.id.mine_collection_scroll)).getRefreshableView();
		// Only footers are taken off the count, so row 0 here is the first collected post.
		int rows = list.getAdapter().getCount() - list.getFooterViewsCount();
		// The first row's text is checked only when there is a row; an empty collection skips it.
		if (rows > 0) {
			assertTrue(AppDriver.visibleTexts(list.getAdapter().getView(0, null, list)).contains("收藏这篇护肤心得"));
		}
		// Closing the collection returns to main, so the next call starts from the same place.
		AppDriver.close(mine);
		return rows;
	}
}
