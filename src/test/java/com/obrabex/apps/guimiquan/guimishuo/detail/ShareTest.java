/*
 * Shares bei's one-picture post from its new-thread row and from its detail pushed by link. Each
 * share reaches the WeChat path with WeChat absent, so a not-installed toast is the expected end.
 * Both screens must keep showing the share label instead of a count, and neither shows the collect
 * label.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.guimishuo.Gms;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing a post to WeChat Moments from its list row and from its detail: the share (its picture
 * from the CDN) goes to the WeChat stand-in, which has no WeChat installed; the share count stays. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void sharesToWeChat() throws Exception {
		JSONObject bei = AppDriver.register("13800400802", "小贝");
		String tid = Gms.post(bei, "分享一张好看的照片", "imagesInfo", "[" + Gms.picture(bei, 200, 100) + "]");
		AppDriver.logIn("13800400801", "小享");
		Activity main = AppDriver.launch(2500);
		Activity list = Gms.push(main, "gmq://new_thread");
		ListView lv = ((ScrollListView) list.findViewById(R.id.common_activity_new_scrollListView)).getRefreshableView();
		View row = lv.getAdapter().getView(0, null, lv);
		row.findViewById(R.id.main_entity_post_save_layout).performClick();
		AppDriver.follow(list, 1500);
		// The row share records current_type as "2" in the package's _share preferences.
		assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());
		assertEquals("2", list.getSharedPreferences(list.getPackageName() + "_share", Context.MODE_PRIVATE)
				.getString("current_type", null));
		assertEquals("分享", ((TextView) row.findViewById(R.id.main_entity_post_saveNum)).getText().toString());
		assertFalse(AppDriver.visibleTexts(row.findViewById(R.id.main_entity_post_save_layout)).contains("收藏"));

		Activity detail = Gms.push(main, "gmq://thread?id=" + tid);
		// Clearing the toast record keeps the detail's assert from passing on the toast left over
		// from the row share.
		ShadowToast.reset();
		detail.findViewById(R.id.gms_detail_bottom_layout_share).performClick();
		AppDriver.follow(detail, 1500);
		assertEquals("未安装微信，无法分享", ShadowToast.getTextOfLatestToast());
		assertEquals("分享", ((TextView) detail.findViewById(R.id.gms_detail_saveNum)).getText().toString());
		assertFalse(AppDriver.visibleTexts(detail.findViewById(R.id.gms_detail_save_layout)).contains("收藏"));
	}
}
