/*
 * Sets up three friends and one blocked user through server calls, then walks the app to the
 * friend list from the Mine tab and to the black list from the settings. It checks that friends
 * are listed by initial letter in alphabetical order. It checks that a confirmed long press
 * deletes a friend on screen and on the server, and that unblocking removes both the row and the
 * server entry. It ends by tapping unblock for a user the server has already unblocked, so the app
 * must show its failure toast.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.mine.blackList.MBLActivity;
import com.obrabex.apps.guimiquan.mine.setting.MineSettingActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** My friend list by letter, removing a friend by a long press; my black list and unblocking from it. */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

	@Test
	public void friendListAndBlackList() throws Exception {
		Account me = AppDriver.logIn("13800608001", "小友");
		// Friends are added out of alphabetical order, so the sorted order on screen is really
		// tested.
		befriend("13800608002", "Bella", me);
		befriend("13800608003", "Cindy", me);
		befriend("13800608004", "Amy", me);
		JSONObject black = AppDriver.register("13800608005", "黑黑");
		// Blocking goes straight to the server, so the black list already has one entry when the
		// app starts.
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/add.json", "auth", me.getAuth(), "uid", black.getString("userid"));

		Activity main = AppDriver.launch(3000);
		main.findViewById(R.id.main_tab_mine).performClick();
		AppDriver.follow(main, 300);
		main.findViewById(R.id.homeinfo_friends_txt).performClick();
		Activity friends = AppDriver.follow(main, 800);
		assertEquals(MineFriendActivity.class, friends.getClass());
		ListView list = (ListView) friends.findViewById(R.id.mine_friend_datalist);
		// Each row's texts start with its letter header and then the name; subList(0, 2) ignores
		// any further texts in the row.
		assertEquals(Arrays.asList("A", "Amy"), People.row(list, 0).subList(0, 2));
		assertEquals(Arrays.asList("B", "Bella"), People.row(list, 1).subList(0, 2));
		assertEquals(Arrays.asList("C", "Cindy"), People.row(list, 2).subList(0, 2));
		assertEquals("你有3位蜜友", footer(friends));

		// A long press removes Bella.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		// The long-press listener is called directly with position 1 and a null view, so the
		// dialog naming the second friend in sorted order shows the friend is found by position
		// alone.
		assertEquals("是否确认将闺蜜Bella删除?将同时删除与该联系人的聊天记录.",
				((TextView) People.dialog().findViewById(R.id.dialog_common_msg)).getText().toString());
		People.dialog().findViewById(R.id.dialog_common_ok).performClick();
		AppDriver.follow(friends, 800);
		assertEquals("删除蜜友成功~", ShadowToast.getTextOfLatestToast());
		assertEquals(2, People.rows(list).getCount());
		assertEquals("你有2位蜜友", footer(friends));
		// The server's own friend list confirms the delete was sent and not only applied on
		// screen.
		assertEquals(2, AppDriver.post(ServerCfg.HOST_GMS + "/v1/friend/list.json", "auth", me.getAuth())
				.getJSONArray("data").length());
		friends.finish();

		// The black list, from the settings: unblocking removes her at once.
		View mineTab = main.findViewById(R.id.homeinfo_listview);
		// The settings button is not under the list view, so the loop climbs parents until one
		// holds it; if no ancestor held it, casting a non-View parent would throw.
		while (mineTab.findViewById(R.id.head_title_btn_submit) == null) {
			mineTab = (View) mineTab.getParent();
		}
		mineTab.findViewById(R.id.head_title_btn_submit).performClick();
		Activity settings = AppDriver.follow(main, 500);
		assertEquals(MineSettingActivity.class, settings.getClass());
		settings.findViewById(R.id.setting_black_list_txt).performClick();
		Activity blacklist = AppDriver.follow(settings, 800);
		assertEquals(MBLActivity.class, blacklist.getClass());
		View blocked = blacklist.findViewById(R.id.black_list_list);
		assertEquals(1, People.rows(blocked).getCount());
		assertTrue(People.row(blocked, 0).contains("黑黑"));
		// The delete button is taken from a row view built from the adapter rather than an
		// on-screen child, and its click sends the unblock request.
		People.rows(blocked).getView(0, null, People.list(blocked)).findViewById(R.id.mineblack_btn_delete).performClick();
		AppDriver.follow(blacklist, 800);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, People.rows(blocked).getCount());
		assertEquals(0, AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/all.json", "auth", me.getAuth())
				.getJSONArray("data").length());
		// Unblocking her twice: the server has nothing to remove.
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/add.json", "auth", me.getAuth(), "uid", black.getString("userid"));
		AppDriver.pullDown(blocked);
		AppDriver.follow(blacklist, 800);
		View row = People.rows(blocked).getView(0, null, People.list(blocked));
		// The server-side delete runs after the row view is built but before its button is tapped,
		// so the app's request finds nothing to remove and the toast reports failure.
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/del.json", "auth", me.getAuth(), "uid", black.getString("userid"));
		row.findViewById(R.id.mineblack_btn_delete).performClick();
		AppDriver.follow(blacklist, 800);
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
	}

	private static void befriend(String phone, String name, Account me) throws Exception {
		People.befriend(AppDriver.register(phone, name).getString("auth"), me.getUid(), me.getAuth());
	}

	private static String footer(Activity friends) {
		return ((TextView) friends.findViewById(R.id.minefriend_foot_text)).getText().toString();
	}
}
