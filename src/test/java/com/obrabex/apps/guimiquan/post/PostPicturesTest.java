/*
 * Drives the post-writing screen through its UI in a single test, with steps that depend on one
 * another. The place is faked through the Place shadow before launch, so the screen shows it. The
 * picture button is tapped once before DevicePictures has mounted storage, then again after two
 * pictures exist. Those pictures are picked on the photo wall and posted anonymously, and the post
 * is checked in the detail screen and in the server's stored copy. Finally an unfinished text is
 * left and offered back as a draft.
 */
package com.obrabex.apps.guimiquan.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.guimishuo.Gms;
import com.obrabex.apps.guimiquan.guimishuo.Place;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.photowall.DevicePictures;
import com.obrabex.apps.guimiquan.photowall.PhotoWallActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A post with two pictures from the phone (uploaded with a token to the storage host), anonymous
 * and with the place where it was written; then a kept draft. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Place.class)
public class PostPicturesTest {

	@Test
	public void postsPicturesAnonymouslyWithThePlace() throws Exception {
		AppDriver.logIn("13800400201", "小图");
		// Set before launch so the writing screen reads this place when it opens.
		Place.locateIn(31.2304, 121.4737, "上海市", "黄浦区");
		Activity main = AppDriver.launch(2500);
		Activity list = Gms.push(main, "gmq://new_thread");
		list.findViewById(R.id.common_activity_new_title_btn_menu).performClick();
		Activity write = AppDriver.follow(list, 1500);
		assertEquals("上海市黄浦区", ((TextView) write.findViewById(R.id.posts_add_location_text)).getText().toString());

		write.findViewById(R.id.posts_add_local_pic_imgbtn).performClick();
		// No DevicePictures.add has run yet, so the SD card is still unmounted and the screen
		// refuses with this toast.
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		DevicePictures.add("a.jpg", 400, 300, 0xFF3366CC);
		DevicePictures.add("b.jpg", 300, 500, 0xFFCC3366);
		((CheckBox) write.findViewById(R.id.posts_add_local_pic_imgbtn)).setChecked(false);
		// The button is a check box that the first tap toggled; after it is unchecked, this tap
		// toggles it again and opens the photo wall.
		write.findViewById(R.id.posts_add_local_pic_imgbtn).performClick();
		Activity wall = AppDriver.follow(write, 1500);
		assertEquals(PhotoWallActivity.class, wall.getClass());
		GridView grid = (GridView) wall.findViewById(R.id.photowall_gridview);
		// The grid holds one cell more than the two pictures, and the clicks below pick them at
		// positions 1 and 2.
		assertEquals(3, grid.getAdapter().getCount());
		cell(grid, 1).performClick();
		cell(grid, 2).performClick();
		wall.findViewById(R.id.photowall_btn_finish).performClick();
		// Hands the photo wall's result back to the writing screen, as finishing it would.
		AppDriver.returnResult(wall, write);
		GridView picked = (GridView) write.findViewById(R.id.posts_add_pic_gridview);
		// Polls up to 60 × 500 ms, about 30 s, until the picked pictures show in the writing
		// screen's grid.
		for (int i = 0; i < 60 && picked.getAdapter().getCount() == 0; i++) {
			AppDriver.follow(write, 500);
		}
		// Two chosen and seven more allowed, so nine pictures in all.
		assertEquals("已选择2张，还可以选择7张图哦",
				((TextView) write.findViewById(R.id.posts_add_pic_tips_text)).getText().toString());

		((CheckBox) write.findViewById(R.id.posts_add_anonym_checkBox)).setChecked(true);
		((EditText) write.findViewById(R.id.posts_add_editText)).setText("晒晒今天拍的照片");
		write.findViewById(R.id.posts_title_btn_submit).performClick();
		Activity detail = AppDriver.follow(write, 3000);
		assertEquals(GmsDetailActivity.class, detail.getClass());
		assertTrue(AppDriver.visibleTexts(detail.getWindow().getDecorView()).containsAll(
				Arrays.asList("晒晒今天拍的照片", "匿名", "上海市黄浦区")));
		// Exactly two pictures: the second slot shows and the third stays hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.gms_detail_pic2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.gms_detail_pic3).getVisibility());

		String tid = ((GmsDetailActivity) detail).getMainPojo().getTid();
		// Asks the server directly for the stored post, by the tid the detail screen holds.
		JSONObject stored = AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/threads_detail.json", "tid", tid)
				.getJSONObject("data");
		JSONArray imgs = stored.getJSONArray("imgs");
		assertEquals(2, imgs.length());
		// An anonymous post is stored without an author.
		assertTrue(!stored.has("author"));
		assertEquals("上海市黄浦区", stored.getJSONObject("location").getString("addr"));
		// The first uploaded image must be fetchable from the CDN under its filename with the
		// "!640" suffix.
		assertTrue(NetUtil.httpPost(ServerCfg.CDN + "/" + imgs.getJSONObject(0).getString("filename") + "!640",
				new java.util.HashMap<String, String>(), 1) != null);

		// a draft is kept when the screen is left, and offered back next time
		AppDriver.close(detail);
		// Opens a fresh writing screen, where some text is typed and then the screen is closed
		// without posting.
		list.findViewById(R.id.common_activity_new_title_btn_menu).performClick();
		Activity draft = AppDriver.follow(list, 1000);
		((EditText) draft.findViewById(R.id.posts_add_editText)).setText("还没写完的心情");
		AppDriver.close(draft);
		list.findViewById(R.id.common_activity_new_title_btn_menu).performClick();
		Activity back = AppDriver.follow(list, 1000);
		// Reopening the writing screen asks about the kept draft, and the dialog must show the
		// post_tips_delete_cache text.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.visibleTexts(ask.getWindow().getDecorView()).contains(back.getString(R.string.post_tips_delete_cache)));
		// Cancelling keeps the draft, so the text typed before comes back in the editor.
		AppDriver.clickText(ask.getWindow().getDecorView(), "取消");
		assertEquals("还没写完的心情", ((EditText) back.findViewById(R.id.posts_add_editText)).getText().toString());
	}

	/**
	 * Each call builds a new view for position i with the adapter and returns its image view, so
	 * clicks land on that fresh view.
	 */
	private static View cell(GridView grid, int i) {
		return grid.getAdapter().getView(i, null, grid).findViewById(R.id.photowall_gridview_item_imgv);
	}
}
