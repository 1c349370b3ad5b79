/*
 * Sets up one post and two banners on the stub server, then opens the newest-posts stream through
 * a push link as another user. The list must hold three rows. Tapping row 0 must open the detail
 * of the post its pin links to and count one click for the pin. Clicking the picture in row 1 must
 * open GmsHotActivity and count one click for the advert.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Posts;

/** The newest posts with the operator's pinned banner and picture advert atop: each opens its link
 * and its click is reported. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Test
	public void bannersOpenTheirLinksAndReportTheClick() throws Exception {
		JSONObject bei = AppDriver.register("13800401402", "小贝");
		String tid = Gms.post(bei, "活动帖：一起来打卡");
		String pin = Posts.banner("102", "gmq://thread?id=" + tid, new byte[] { 1, 2 }, false);
		String advert = Posts.banner("102", "gmq://hot_thread", new byte[] { 3, 4 }, true);
		AppDriver.logIn("13800401401", "小横");
		Activity main = AppDriver.launch(2500);
		Activity list = Gms.push(main, "gmq://new_thread");
		ScrollListView rows = (ScrollListView) list.findViewById(R.id.common_activity_new_scrollListView);
		ListView lv = rows.getRefreshableView();
		// Headers and footers are taken off the adapter's count, so the three are the pin, the
		// advert and the post.
		assertEquals(3, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());

		Activity post = Gms.tapRow(list, rows, 0);
		assertEquals(GmsDetailActivity.class, post.getClass());
		assertEquals(tid, ((GmsDetailActivity) post).getMainPojo().getTid());
		assertEquals(1, Posts.clicks(pin));

		// Row 1 sits at header count plus one, the same offset Gms.tapRow applies. Its picture
		// view is clicked directly, not through the list's item click.
		lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv)
				.findViewById(R.id.gms_main_item_image_advert_imageview).performClick();
		Activity square = AppDriver.follow(list, 1500);
		assertEquals(GmsHotActivity.class, square.getClass());
		assertEquals(1, Posts.clicks(advert));
	}
}
