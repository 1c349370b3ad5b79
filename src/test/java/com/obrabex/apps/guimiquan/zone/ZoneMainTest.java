/*
 * Walks a friend's home page, reached from the test user's friend list, and then two edge pages.
 * Setup gives the friend a bio, a location and a topic and makes her a friend of the test user,
 * while a third user blacklists the test user. On the page the test checks header facts, the topic
 * tab and the chat intent. It then works the more menu in a fixed order: a remark, two reports,
 * removal, block and unblock, each confirmed on screen and, where server data changes, through an
 * endpoint. Order matters: removal turns the page into a stranger's before blocking, and the last
 * two pages use the third user and a uid with no user.
 */
package com.obrabex.apps.guimiquan.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A friend's home page from my friend list: her profile, chat, and the menu's remark, report,
 * remove, block and unblock; the page of one who blocked me and of nobody. */
@RunWith(RobolectricTestRunner.class)
public class ZoneMainTest {

	@Test
	public void friendsPageAndItsMenu() throws Exception {
		JSONObject her = AppDriver.register("13800605002", "Bella");
		String herAuth = her.getString("auth"), herUid = her.getString("userid");
		AppDriver.post(ServerCfg.HOST + "/mobi/v2/user/save_info.json", "auth", herAuth, "about", "爱画画");
		AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/loc_report.json", "auth", herAuth, "city", "广州市",
				"addr", "广州市天河区", "lat", "23.14", "lng", "113.33");
		AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", herAuth, "title", "水彩入门", "content", "一起画",
				"classid", "1");
		Account me = AppDriver.logIn("13800605001", "小主");
		// People.befriend makes the two friends, so she is the only row in the friend list.
		People.befriend(herAuth, me.getUid(), me.getAuth());
		JSONObject cold = AppDriver.register("13800605003", "小冷");
		// The third user blacklists the test user; this is used for the covered page at the end.
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/add.json", "auth", cold.getString("auth"), "uid", me.getUid());

		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		AppDriver.follow(main, 300);
		main.findViewById(R.id.homeinfo_friends_txt).performClick();
		Activity friends = AppDriver.follow(main, 800);
		assertEquals(MineFriendActivity.class, friends.getClass());
		View list = friends.findViewById(R.id.mine_friend_datalist);
		assertTrue(People.row(list, 0).contains("Bella"));
		People.tapRow(list, 0);
		Activity zone = AppDriver.follow(friends, 800);
		assertEquals(ZoneMainActivity.class, zone.getClass());

		assertEquals("Bella", text(zone, R.id.zone_main_title_txt));
		List<String> head = AppDriver.visibleTexts(zone.findViewById(R.id.zone_main_headview_msg));
		// The unset ID, the bio and the city from setup must all appear in the header.
		assertTrue(head.toString(), head.contains("闺蜜号：未设置") && head.contains("爱画画") && head.contains("广州市"));
		zone.findViewById(R.id.zone_main_tab_topic).performClick();
		AppDriver.follow(zone, 500);
		assertTrue(AppDriver.visibleTexts(zone.findViewById(R.id.zone_main_viewpager_slipping)).toString().contains("水彩入门"));
		// clickAndNext reads the intent of the next started activity, so the chat screen is
		// checked by its intent without running it.
		Intent talk = clickAndNext(zone, R.id.homeinfo_action_btn);
		// For a friend the action button offers chat instead of add.
		assertEquals("悄悄话", text(zone, R.id.homeinfo_action_btn));
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(herUid, talk.getStringExtra("friend_id"));
		assertEquals("Bella", talk.getStringExtra("friend_name"));

		// Remark: an empty one is refused, then the title shows the remark.
		menu(zone, "备注名");
		Dialog rename = People.dialog();
		// OK with the input still empty is refused.
		rename.findViewById(R.id.dialog_common_ok).performClick();
		assertEquals(zone.getString(R.string.zone_dialog_rename_empty), ShadowToast.getTextOfLatestToast());
		((EditText) rename.findViewById(R.id.dialog_common_input)).setText("画家");
		rename.findViewById(R.id.dialog_common_ok).performClick();
		AppDriver.follow(zone, 500);
		assertEquals(zone.getString(R.string.zone_tip_rename_friend_success), ShadowToast.getTextOfLatestToast());
		// The title now shows the remark instead of the nickname.
		assertEquals("画家", text(zone, R.id.zone_main_title_txt));
		// The friend list on the HOST_GMS server returns the remark as username.
		assertEquals("画家", AppDriver.post(ServerCfg.HOST_GMS + "/v1/friend/list.json", "auth", me.getAuth())
				.getJSONArray("data").getJSONObject(0).getString("username"));

		// Report with a configured reason, twice.
		for (int i = 0; i < 2; i++) {
			menu(zone, "举报");
			AppDriver.follow(zone, 500);
			// People.menu picks the reason by its text.
			People.menu("广告骚扰");
			AppDriver.follow(zone, 500);
		}
		// After the second pass the latest toast says the user was already reported.
		assertEquals(zone.getString(R.string.gms_had_reported), ShadowToast.getTextOfLatestToast());

		// Remove her: the page turns to a stranger's.
		menu(zone, "删除蜜友");
		// The question quotes the friend's nickname, not the remark set above.
		confirm("确认将蜜友\"Bella\"删除？\n将同时删除与该蜜友的聊天记录。");
		AppDriver.follow(zone, 500);
		assertEquals(zone.getString(R.string.zone_tip_remove_friend_success), ShadowToast.getTextOfLatestToast());
		assertEquals("加蜜友", text(zone, R.id.homeinfo_action_btn));
		// The server's friend list is empty after removal.
		assertEquals(0, AppDriver.post(ServerCfg.HOST_GMS + "/v1/friend/list.json", "auth", me.getAuth())
				.getJSONArray("data").length());

		// Block and unblock.
		menu(zone, "拉黑");
		confirm("是否确认将该用户加入黑名单");
		AppDriver.follow(zone, 500);
		assertEquals(zone.getString(R.string.zone_tip_add_blackname_success), ShadowToast.getTextOfLatestToast());
		// The blacklist answer is an array of uids, and the friend's uid comes first.
		assertEquals(herUid, AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/all.json", "auth", me.getAuth())
				.getJSONArray("data").getString(0));
		menu(zone, "移出黑名单");
		confirm("是否确认将该用户移出黑名单");
		AppDriver.follow(zone, 500);
		assertEquals(zone.getString(R.string.zone_tip_remove_blackname_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppDriver.post(ServerCfg.HOST + "/mobi/v3/blacklist/all.json", "auth", me.getAuth())
				.getJSONArray("data").length());

		// One who blocked me: the page is covered and has no menu.
		Activity blocked = open(main, cold.getString("userid"));
		assertEquals(View.VISIBLE, blocked.findViewById(R.id.zone_main_tips_in_black_layout).getVisibility());
		// The more button must be anything but visible, so both gone and invisible pass.
		assertFalse(blocked.findViewById(R.id.zone_main_title_btn_more).getVisibility() == View.VISIBLE);
		// Nobody: the page closes.
		Activity nobody = open(main, "99999");
		// isFinishing shows that the page called finish on itself after failing to load.
		assertTrue(nobody.isFinishing());
		assertEquals(zone.getString(R.string.zone_tip_failed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Starts a home page for uid and gives it 500 ms to load before returning it.
	 */
	private static Activity open(Activity from, String uid) throws Exception {
		Activity page = AppDriver.start(new Intent(from, ZoneMainActivity.class).putExtra("uid", uid));
		AppDriver.follow(page, 500);
		return page;
	}

	/**
	 * Opens the more menu and taps the entry found by its text in the dialog's views.
	 */
	private static void menu(Activity zone, String item) {
		zone.findViewById(R.id.zone_main_title_btn_more).performClick();
		AppDriver.clickText(People.dialog().getWindow().getDecorView(), item);
	}

	/**
	 * Matches the dialog's message exactly, newline and quotes included, then presses OK.
	 */
	private static void confirm(String question) {
		Dialog d = People.dialog();
		assertEquals(question, ((TextView) d.findViewById(R.id.dialog_common_msg)).getText().toString());
		d.findViewById(R.id.dialog_common_ok).performClick();
	}

	/**
	 * Returns the intent of the next activity the click started, or null if it started none.
	 */
	private static Intent clickAndNext(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
