/*
 * Sets up an author with two posts, an article and a hairstyle, which gets a generated PNG as its
 * image. A second account collects all four, and then the author deletes one of the posts. The
 * collection screen must list four rows and open each row's own page, while the deleted post leads
 * to the speech-rules page instead. Cancelling by long press, menu and confirmation is repeated
 * until the list is empty, and the server's collection list must then be empty too.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.find.hairstyle.HairstyleDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.GmsHeartHoleDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.myCollection.MineCollectionActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Posts;
import stubserver.Social;

/** My collection: the collected posts, article and hairstyle, each opening its page; cancelled by a long press. */
@RunWith(RobolectricTestRunner.class)
public class MineCollectionTest {

	@Test
	public void theCollectedItemsAreListedOpenedAndCancelled() throws Exception {
		JSONObject author = AppDriver.register("13820000041", "莉莉");
		String tid = AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_add.json", "auth", author.getString("auth"),
				"content", "今天的夕阳真美").getJSONObject("data").getJSONObject("thread").getString("tid");
		String gone = AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_add.json", "auth", author.getString("auth"),
				"content", "马上删掉").getJSONObject("data").getJSONObject("thread").getString("tid");
		String article = Posts.publishArticle("爱自己", "学会爱自己", "成长", new byte[] {1}, "第一段");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40 by 30 RGB image is encoded as PNG in memory, giving the hairstyle real image
		// bytes to upload.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		String hairstyle = Social.publishHairstyle(1000, "丸子头", png.toByteArray(), "简单好看", "第一步");
		Account me = AppDriver.logIn("13820000042", "小美");
		AppDriver.post(ServerCfg.HOST + "/mobi/v1/collect/thread_add.json", "auth", me.getAuth(), "tid", tid);
		AppDriver.post(ServerCfg.HOST + "/mobi/v6/hearthole/article_collect_add.json", "auth", me.getAuth(), "id", article);
		AppDriver.post(ServerCfg.HOST + "/mobi/v1/collect/thread_add.json", "auth", me.getAuth(), "tid", gone);
		AppDriver.post(ServerCfg.HOST + "/mobi/v6/hairstyle/article_collect_add.json", "auth", me.getAuth(), "id", hairstyle);
		// The author deletes this post after it was collected, so the collection keeps a row for a
		// post that no longer exists.
		AppDriver.post(ServerCfg.HOST + "/mobi/v1/my/thread_del.json", "auth", author.getString("auth"), "tid", gone);

		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		main.findViewById(R.id.homeinfo_collect_txt).performClick();
		Activity mine = AppDriver.follow(main, 1000);
		assertEquals(MineCollectionActivity.class, mine.getClass());
		ListView list = ((ScrollListView) mine.findViewById(R.id.mine_collection_scroll)).getRefreshableView();
		// Footer rows are subtracted, so only collected items are counted.
		assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
		// The deleted post's first visible text is its content with the rules notice appended, as
		// one string.
		assertEquals("马上删掉更多详情请查看发言规范", row(list, 0).get(0));
		assertTrue(row(list, 1).toString(), row(list, 1).containsAll(java.util.Arrays.asList("闺蜜心语", "爱自己")));
		assertTrue(row(list, 2).toString(), row(list, 2).containsAll(java.util.Arrays.asList("闺蜜说", "今天的夕阳真美")));
		assertTrue(row(list, 3).toString(), row(list, 3).containsAll(java.util.Arrays.asList("扎发大全", "丸子头")));

		// A deleted post opens the speech rules; the others their pages.
		list.performItemClick(null, 0, 0);
		// The value returned is the activity opened by the click; it is checked and then finished,
		// so the collection screen is on top again for the next click.
		Activity page = AppDriver.follow(mine, 300);
		assertEquals(H5Activity.class, page.getClass());
		assertEquals(H5URLConfig.PENALTY_URL, page.getIntent().getStringExtra(H5Activity.INTENT_URL));
		page.finish();
		// Position and id are passed as the same number for each row.
		list.performItemClick(null, 1, 1);
		page = AppDriver.follow(mine, 300);
		assertEquals(GmsHeartHoleDetailActivity.class, page.getClass());
		assertEquals(article, page.getIntent().getStringExtra("intent_key_id"));
		page.finish();
		list.performItemClick(null, 2, 2);
		page = AppDriver.follow(mine, 300);
		assertEquals(GmsDetailActivity.class, page.getClass());
		page.finish();
		list.performItemClick(null, 3, 3);
		page = AppDriver.follow(mine, 300);
		assertEquals(HairstyleDetailActivity.class, page.getClass());
		page.finish();

		// A long press cancels the collection after a confirmation; the last one leaves the empty page.
		for (int i = 0; i < 4; i++) {
			// Always long-presses row 0, because each pass removes the row that was first.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gmq_menu_list);
			assertEquals("[取消收藏]", row(menu, 0).toString());
			menu.performItemClick(null, 0, 0);
			assertEquals("不再收藏此条内容？", AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
			AppDriver.follow(mine, 500);
			assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
			// Rows left after each pass: 3, 2, 1, then 0 when i is 3.
			assertEquals(3 - i, list.getAdapter().getCount() - list.getFooterViewsCount());
		}
		// With no rows left, the empty-page text is shown, and the server call below checks that
		// the collection is empty there as well.
		assertTrue(AppDriver.visibleTexts(mine.getWindow().getDecorView()).contains("暂无收藏内容"));
		assertEquals(0, AppDriver.post(ServerCfg.HOST_GMS + "/v1/my/collect_list.json", "auth", me.getAuth())
				.getJSONArray("data").length());
	}

	/**
	 * Builds a new view for the row and returns its visible texts.
	 */
	private static List<String> row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return AppDriver.visibleTexts(row);
	}
}
