/*
 * Runs one long Robolectric scenario against the stub server that `Social` drives, so every step
 * depends on the server state and open screens that earlier steps left behind. It publishes three
 * hairstyle articles and logs in. It then goes from the Find tab into the hairstyle set, a
 * category and one article's detail page. There it collects and uncollects the article, shares it,
 * and sees how withdrawn articles are handled. It ends by breaking the network for one page load
 * of a second category and retrying from the list's foot. The `set` and `sweet` activities, and
 * the `list` view, stay open and are reused after the detail page.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Social;

/** Hairstyles from the Find tab: the hot list, a category, an article's steps, collecting it;
 * articles taken down. */
@RunWith(RobolectricTestRunner.class)
public class HairstyleTest {

	@Test
	public void browsesAndCollectsHairstyles() throws Exception {
		// The bun gets two step texts, so the detail page must later show 步骤1 and 步骤2. Its
		// returned id is compared with the detail screen's "id" extra.
		String bun = Social.publishHairstyle(1000, "甜美丸子头", picture(300, 200), "五分钟扎好丸子头", "把头发梳成高马尾",
				picture(200, 200), "绕成圆髻用发夹固定");
		Social.publishHairstyle(1001, "优雅盘发", picture(300, 200), "约会必备");
		String braid = Social.publishHairstyle(1000, "公主编发", picture(300, 200), "简单编发");
		Account me = AppDriver.logIn("13800612001", "小发");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_find).performClick();
		AppDriver.follow(main, 300);
		GridView grid = (GridView) main.findViewById(R.id.fragment_find_gridview);
		// Cell 3 of the Find grid is the hairstyle entry, as the class check below confirms. The
		// cell's own view is built and clicked rather than the grid item.
		grid.getAdapter().getView(3, null, grid).performClick();
		Activity set = AppDriver.follow(main, 800);
		assertEquals(HairstyleSetActivity.class, set.getClass());
		View hot = set.findViewById(R.id.hairstyle_set_hot_listview);
		// Three articles make two rows: the two newest (公主编发, 优雅盘发) share row 0, and the oldest,
		// the bun, is alone in row 1.
		assertEquals(2, People.rows(hot).getCount());
		assertTrue(People.row(hot, 0).containsAll(Arrays.asList("公主编发", "优雅盘发")));
		assertTrue(People.row(hot, 1).contains("甜美丸子头"));

		// Category 1 is titled 甜美. It lists only the two articles published with 1000, in one row,
		// and leaves out 优雅盘发.
		set.findViewById(R.id.hairstyle_set_category_1).performClick();
		Activity sweet = AppDriver.follow(set, 800);
		assertEquals(HairstyleCategoryActivity.class, sweet.getClass());
		assertEquals("甜美", ((TextView) sweet.findViewById(R.id.head_title_txt2)).getText().toString());
		View list = sweet.findViewById(R.id.hairstyle_category_listview);
		assertEquals(1, People.rows(list).getCount());
		assertTrue(People.row(list, 0).containsAll(Arrays.asList("公主编发", "甜美丸子头")));
		// In this row the right image opens the bun, as the id check below proves; the left image,
		// used later, opens 公主编发.
		People.rows(list).getView(0, null, People.list(list)).findViewById(R.id.hairstyle_set_hot_right_imageview).performClick();
		Activity detail = AppDriver.follow(sweet, 800);
		assertEquals(HairstyleDetailActivity.class, detail.getClass());
		assertEquals(bun, detail.getIntent().getStringExtra("id"));
		View steps = detail.findViewById(R.id.hairstyle_detail_listview);
		// Texts are gathered from the header's whole window and then from each step row, because
		// the steps only exist as adapter rows.
		List<String> shown = AppDriver.visibleTexts(detail.findViewById(R.id.hairstyle_detail_header_txt).getRootView());
		for (int i = 0; i < People.rows(steps).getCount(); i++) {
			shown.addAll(People.row(steps, i));
		}
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("五分钟扎好丸子头", "把头发梳成高马尾", "绕成圆髻用发夹固定", "收藏")));
		assertTrue(shown.toString(), shown.contains("步骤1") && shown.contains("步骤2"));

		// Collect, then uncollect: only the last state is sent, after a second.
		detail.findViewById(R.id.hairstyle_detail_header_collect_linearlayout).performClick();
		// Header and footer update at once, before any request; the request leaves only after the
		// delay that the 1500 ms follow lets pass.
		assertEquals("已收藏", text(detail, R.id.hairstyle_detail_header_collect_txt));
		assertEquals("(1)", text(detail, R.id.hairstyle_detail_footer_collect_txt));
		AppDriver.follow(detail, 1500);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(me.getUid()), Social.hairstyleCollectors(bun));
		// The footer's collect control toggles the same state as the header's, so this undoes the
		// collect.
		detail.findViewById(R.id.hairstyle_detail_footer_collect_layout).performClick();
		AppDriver.follow(detail, 1500);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Social.hairstyleCollectors(bun).size());

		// Sharing goes to WeChat's moments (the share stand-in: WeChat is not installed here).
		detail.findViewById(R.id.hairstyle_detail_header_share_linearlayout).performClick();
		AppDriver.follow(detail, 800);
		assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());

		// Taken down while open: collecting fails.
		Social.withdrawHairstyle(bun);
		// Withdrawn while the page is open: the tap reports the deletion and the collector list
		// stays empty.
		detail.findViewById(R.id.hairstyle_detail_header_collect_linearlayout).performClick();
		AppDriver.follow(detail, 1500);
		assertEquals("该文章已被删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Social.hairstyleCollectors(bun).size());
		// Taken down before opening: the page closes.
		Social.withdrawHairstyle(braid);
		// The braid is withdrawn before its detail opens, so that screen finishes itself right
		// away with a toast.
		People.rows(list).getView(0, null, People.list(list)).findViewById(R.id.hairstyle_set_hot_left_imageview).performClick();
		Activity gone = AppDriver.follow(sweet, 800);
		assertTrue(gone.isFinishing());
		assertEquals("该内容已被删除~", ShadowToast.getTextOfLatestToast());

		// The next page fails to load (no connection): a tap on the list's foot loads it again.
		for (int i = 0; i < 21; i++) {
			Social.publishHairstyle(1001, "盘发" + i, picture(300, 200), "");
		}
		set.findViewById(R.id.hairstyle_set_category_2).performClick();
		Activity elegant = AppDriver.follow(set, 800);
		View more = elegant.findViewById(R.id.hairstyle_category_listview);
		int before = People.rows(more).getCount();
		// Routes HTTP through a local port where no answer is expected, so the next page request
		// fails.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		People.list(more).setSelection(before - 1);
		AppDriver.later(elegant, 100);
		// Once the host is cleared, the default proxy selector ignores the leftover port property,
		// and requests go direct again.
		System.clearProperty("http.proxyHost");
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		// The foot's failure text is the retry control; tapping it loads the page again.
		AppDriver.clickText(more, elegant.getString(R.string.scroll_foot_loading_failed));
		AppDriver.follow(elegant, 1000);
		assertEquals(before + 1, People.rows(more).getCount());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A PNG picture of that size. */
	private static byte[] picture(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank black RGB image of the given size, encoded as PNG. Only its dimensions matter to
		// the pages.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
