/*
 * Makes bei a friend of the logged-in user with a remark and puts one picture on the device. It
 * then writes a post and a reply that each @-mention her through the friend picker, and checks
 * that the mention shows her remark and that the server stored her id and one image.
 * pickFirstFriend serves both paths: it expects the screen that just clicked an @ button to have
 * opened the picker, and it returns the choice to that same screen. The reply's picture comes from
 * the photo wall, whose result is likewise returned to the detail screen.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.guimishuo.Gms;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.friend.MineAtFriendsIndexActivity;
import com.obrabex.apps.guimiquan.photowall.DevicePictures;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A friend @-ed in a new post and in a reply that carries one picture from the phone: both show
 * the mention (by the remark I gave her), the reply its uploaded picture. */
@RunWith(RobolectricTestRunner.class)
public class MentionTest {

	@Test
	public void mentionsAFriendInAPostAndAPictureReply() throws Exception {
		Account me = AppDriver.logIn("13800401801", "小提");
		JSONObject bei = AppDriver.register("13800401802", "小贝");
		// The friendship and the remark are set on the server before launch, so the picker lists
		// her and the mention text uses the remark rather than her nickname.
		People.befriend(bei.getString("auth"), me.getUid(), me.getAuth());
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/friend/remark.json", "auth", me.getAuth(), "uid", bei.getString("userid"),
				"remark", "贝贝");
		// One 320x240 picture is registered on the device before launch. The photo wall later
		// picks it by tapping grid position 1.
		DevicePictures.add("c.jpg", 320, 240, 0);
		Activity main = AppDriver.launch(2500);
		Activity list = Gms.push(main, "gmq://new_thread");

		list.findViewById(R.id.common_activity_new_title_btn_menu).performClick();
		Activity write = AppDriver.follow(list, 1000);
		write.findViewById(R.id.posts_at_firends).performClick();
		pickFirstFriend(write);
		((EditText) write.findViewById(R.id.posts_add_editText)).setText("周末和闺蜜去逛街");
		write.findViewById(R.id.posts_title_btn_submit).performClick();
		Activity detail = AppDriver.follow(write, 2000);
		assertTrue(AppDriver.visibleTexts(detail.getWindow().getDecorView()).contains("周末和闺蜜去逛街 @贝贝"));

		detail.findViewById(R.id.gms_detail_bottom_layout_reply).performClick();
		AppDriver.follow(detail, 800);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.reply_at_firends).performClick();
		pickFirstFriend(detail);
		// The reply dialog's limit text counts the friends mentioned so far: here it is the one
		// just picked.
		assertEquals("1", ((TextView) dialog.findViewById(R.id.reply_at_friends_limit_text)).getText().toString());
		dialog.findViewById(R.id.reply_local_pic_btn).performClick();
		Activity wall = AppDriver.follow(detail, 1000);
		GridView grid = (GridView) wall.findViewById(R.id.photowall_gridview);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.photowall_gridview_item_imgv).performClick();
		wall.findViewById(R.id.photowall_btn_finish).performClick();
		AppDriver.returnResult(wall, detail);
		// The picked picture reaches the detail asynchronously. This loop polls up to 20 times at
		// 300 ms each, 6 s at most, until the detail's picture list is non-empty, and only then
		// checks the dialog's thumbnail and sends.
		for (int i = 0; i < 20 && ((GmsDetailActivity) detail).getPicList().isEmpty(); i++) {
			AppDriver.follow(detail, 300);
		}
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.reply_pic_img).getVisibility());
		((EditText) dialog.findViewById(R.id.reply_content_text)).setText("一起去呀");
		dialog.findViewById(R.id.btn_reply_send).performClick();
		AppDriver.follow(detail, 2000);

		ListView lv = ((ScrollListView) detail.findViewById(R.id.gms_detail_scroll_listView)).getRefreshableView();
		// Position 1 of the detail list holds the new reply. Its text ends with the mention
		// followed by a trailing space, and its image view is shown.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("一起去呀 @贝贝 ", ((TextView) row.findViewById(R.id.gms_detail_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.gms_detail_image).getVisibility());
		// The server's copy of the first reply must name bei's user id as the first entry of its
		// at array and hold exactly one image.
		JSONObject stored = AppDriver.post(ServerCfg.HOST + "/mobi/v5/stream/posts_list.json",
				"tid", ((GmsDetailActivity) detail).getMainPojo().getTid()).getJSONArray("data").getJSONObject(0);
		assertEquals(bei.getString("userid"), stored.getJSONArray("at").getJSONObject(0).getString("id"));
		assertEquals(1, stored.getJSONArray("imgs").length());
	}

	/** Picks the first friend in the @ picker that the screen opened, and brings the choice back. */
	private static void pickFirstFriend(Activity screen) throws Exception {
		Activity pick = AppDriver.follow(screen, 1000);
		assertEquals(MineAtFriendsIndexActivity.class, pick.getClass());
		ListView friends = (ListView) pick.findViewById(R.id.mine_at_friends_datalist);
		// The click goes to the first friend's adapter position after the header views, which is
		// the position the list's item listener expects. Submitting afterwards and returning the
		// result hands the choice back to screen.
		friends.performItemClick(People.rows(friends).getView(0, null, friends), friends.getHeaderViewsCount(), 0);
		pick.findViewById(R.id.mine_at_friends_title_btn_submit).performClick();
		AppDriver.returnResult(pick, screen);
	}
}
