/*
 * Registers the logged-in user as a business and opens the shop channel by link twice, checking
 * that the first-visit notice appears only the first time. From the channel it writes a post,
 * which the server stores as a business post and the detail shows under the channel's title. It
 * then opens the clothing category, finds it empty, writes a post there, and finds that post
 * listed after reopening the category. again stays the screen from which the category is opened
 * both times.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.guimishuo.Gms;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The shop channel from its link: the first visit's notice, the business categories, and a
 * registered shop's post written there (a business post, shown under the channel's title), and a
 * category's posts with one written in it. */
@RunWith(RobolectricTestRunner.class)
public class ShopChannelTest {

	@Test
	public void aShopPostsInTheChannel() throws Exception {
		Account me = AppDriver.logIn("13800401701", "小店");
		// The business registration is made on the server before launch. The post written from the
		// channel is later expected to come back with isBusiness "1".
		AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/business_register.json", "auth", me.getAuth(),
				"businessman", "小店铺", "phone", "13900002222", "qq", "12345", "productDesc", "手工皂");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		AppDriver.follow(main, 1000);

		Activity shop = Gms.push(main, "gmq://business");
		assertEquals(ShopChannelActivityV2.class, shop.getClass());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.visibleTexts(notice.getWindow().getDecorView()).contains(shop.getString(R.string.gms_shop_first_enter_tips)));
		notice.findViewById(R.id.dialog_common_ok).performClick();
		// The category list must have exactly three rows whose visible texts, in order, are the
		// three categories.
		ListView lv = (ListView) shop.findViewById(R.id.shop_channel_index_v2_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.addAll(AppDriver.visibleTexts(lv.getAdapter().getView(i, null, lv)));
		}
		assertEquals("[服饰, 美妆, 美食]", names.toString());

		shop.findViewById(R.id.shop_channel_index_v2_imgbtn).performClick();
		Activity write = AppDriver.follow(shop, 1000);
		assertEquals(PostIndexActivity.class, write.getClass());
		// The editor opened from the channel hides both the location toggle and the @friends
		// button.
		assertEquals(View.GONE, write.findViewById(R.id.posts_add_location_check).getVisibility());
		assertEquals(View.GONE, write.findViewById(R.id.posts_at_firends).getVisibility());
		((EditText) write.findViewById(R.id.posts_add_editText)).setText("手工皂新品上架啦");
		write.findViewById(R.id.posts_title_btn_submit).performClick();
		Activity detail = AppDriver.follow(write, 2000);
		assertEquals(GmsDetailActivity.class, detail.getClass());
		assertEquals("淘货频道", ((TextView) detail.findViewById(R.id.gms_detail_title_txt)).getText().toString());
		JSONObject stored = AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_detail.json",
				"tid", ((GmsDetailActivity) detail).getMainPojo().getTid()).getJSONObject("data");
		assertEquals("1", stored.getString("isBusiness"));

		// Resetting the dialog record means that a null latest dialog on the second visit proves
		// the notice was not shown again.
		ShadowDialog.reset();
		Activity again = Gms.push(main, "gmq://business");
		assertEquals(ShopChannelActivityV2.class, again.getClass());
		assertEquals(null, ShadowDialog.getLatestDialog());

		// A category's posts: tapping 服饰 opens its list.
		AppDriver.clickRow(again.getWindow().getDecorView(), "服饰");
		Activity category = AppDriver.follow(again, 1500);
		assertEquals(ShopChannelCommonActivity.class, category.getClass());
		assertEquals(0, rows(category).size());
		category.findViewById(R.id.common_activity_new_title_btn_menu).performClick();
		write = AppDriver.follow(category, 1000);
		((EditText) write.findViewById(R.id.posts_add_editText)).setText("夏季连衣裙清仓");
		write.findViewById(R.id.posts_title_btn_submit).performClick();
		Activity posted = AppDriver.follow(write, 2000);
		assertEquals(GmsDetailActivity.class, posted.getClass());
		// The category is reopened from the channel so that a fresh list load includes the new
		// post.
		AppDriver.clickRow(again.getWindow().getDecorView(), "服饰");
		category = AppDriver.follow(again, 1500);
		assertEquals("[夏季连衣裙清仓]", rows(category).toString());
	}

	/**
	 * Reads the content text of each post row, skipping both header and footer views, so an empty
	 * category gives an empty list.
	 */
	private static List<String> rows(Activity screen) {
		ListView lv = ((ScrollListView) screen.findViewById(R.id.common_activity_new_scrollListView)).getRefreshableView();
		List<String> list = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			list.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.main_entity_post_content))
					.getText().toString());
		}
		return list;
	}
}
