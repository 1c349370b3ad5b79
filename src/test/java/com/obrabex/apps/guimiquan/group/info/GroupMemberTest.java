/*
 * Covers the owner's member list: its header count and row contents, then removing one member and
 * blacklisting and reporting another through the long-press menu. Setup gives one member a
 * profile, a location and a group message sent from a peer connection. Her row therefore shows an
 * age, a place, an about text and a last-speech date. Each action goes through a confirm dialog.
 * It is then checked in the list header, in the stub server's stored group and finally on the
 * profile she returns to.
 */
package com.obrabex.apps.guimiquan.group.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.talk.Chats;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.talkClient.TalkClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import stubserver.Groups;

/** The owner manages her members: the list, removing one, blacklisting and reporting another. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberTest {

	@Test
	public void listRemoveAndBlacklist() throws Exception {
		Account me = AppDriver.logIn("13900002011", "小美");
		JSONObject lily = AppDriver.register("13900002012", "小丽");
		JSONObject fang = AppDriver.register("13900002013", "阿芳");
		String gid = GroupSteps.build(me.getAuth(), "姐妹团", false);
		for (JSONObject m : new JSONObject[] { lily, fang }) {
			GroupSteps.api("group_join", m.getString("auth"), "groupId", gid, "image", "/chat/a.jpg");
		}
		AppDriver.post(ServerCfg.HOST + "/mobi/v2/user/save_info.json", "auth", lily.getString("auth"),
				"about", "爱跑步", "birth", "2000-01-01");
		AppDriver.post(ServerCfg.HOST + "/mobi/v4/user/loc_report.json", "auth", lily.getString("auth"),
				"addr", "杭州西湖区", "city", "杭州市", "lat", "30.2", "lng", "120.1");
		Chats.Peer her = new Chats.Peer(lily);
		// Polls every 50 ms for at most 200 rounds, about ten seconds, until the peer's events
		// record a group acknowledgement, so the message has reached the server before the list
		// loads.
		her.client.talkGroupMsg(new TalkClient.TalkMsg(UUID.randomUUID().toString(), her.uid, gid, 0, "大家好"));
		for (int i = 0; i < 200 && her.events.toString().indexOf("group ack") < 0; i++) {
			AppDriver.follow(null, 50);
		}
		Activity main = AppDriver.launch(2500);
		Activity info = GroupSteps.myGroup(main, "姐妹团");
		info.findViewById(R.id.group_info_img_manager).performClick();
		Activity members = AppDriver.follow(info, 1000);
		assertEquals(GroupMemberListActivity.class, members.getClass());
		assertEquals("成员列表(3)", ((TextView) members.findViewById(R.id.head_title_txt2)).getText().toString());
		// Rows come from the ScrollListView's inner list: 0 is the owner, 1 the member with a
		// profile, and 2 the other member, who has no about text and shows the placeholder line.
		ListView list = ((ScrollListView) members.findViewById(R.id.group_member_list)).getRefreshableView();
		List<String> row = AppDriver.visibleTexts(list.getAdapter().getView(1, null, list));
		String today = new SimpleDateFormat("yy/MM/dd").format(new Date());
		// The birth date saved above falls on the first day of the year 2000, so on any day the
		// expected age is the current year minus 2000. The speech date uses the yy/MM/dd form the
		// row displays.
		for (String t : new String[] { "成员", "小丽", (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2000) + "岁",
				"杭州西湖区", "爱跑步", today + "发言" }) {
			assertTrue(t + " in " + row, row.contains(t));
		}
		assertTrue(AppDriver.visibleTexts(list.getAdapter().getView(2, null, list)).contains("点击进入我的主页了解更多"));

		// the owner's own row has no menu
		longPress(list, 0);
		assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());

		// Removal takes the menu entry and a confirm dialog naming the member; the header count
		// drops from 3 to 2 and her id leaves the stored members.
		longPress(list, 1);
		Chats.menu("移除");
		GroupSteps.ok("是否确认要对小丽用户进行移除操作");
		AppDriver.follow(members, 800);
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("成员列表(2)", ((TextView) members.findViewById(R.id.head_title_txt2)).getText().toString());
		assertFalse(Groups.stored("姐妹团").getJSONObject("members").has(lily.getString("userid")));

		// With the first member gone, position 1 now holds the other member.
		longPress(list, 1);
		Chats.menu("拉黑并举报");
		AppDriver.follow(members, 300);
		// Blacklisting with a report asks for a reason in a second menu before the confirm dialog.
		Chats.menu("广告");
		GroupSteps.ok("是否确认要对阿芳用户进行拉黑并举报操作");
		AppDriver.follow(members, 800);
		assertEquals("拉黑并举报成功", ShadowToast.getTextOfLatestToast());
		JSONObject group = Groups.stored("姐妹团");
		// Only the owner remains. The blacklist holds the reported member's id, and the single
		// report entry joins the reporter's uid, the reported uid and 1.
		assertEquals(1, group.getJSONObject("members").length());
		assertEquals("[\"" + fang.getString("userid") + "\"]", group.getJSONArray("blacklist").toString());
		assertEquals("[\"" + me.getUid() + " " + fang.getString("userid") + " 1\"]", group.getJSONArray("reports").toString());

		// back on the profile the grid has only me (and the invite cell)
		members.findViewById(R.id.head_title_btn_back2).performClick();
		// The profile's member count reads 1 once the list screen's result has been passed back to
		// it.
		AppDriver.returnResult(members, info);
		assertEquals("群成员(1)", ((TextView) info.findViewById(R.id.group_info_txt_member_num)).getText().toString());
	}

	/**
	 * Builds a fresh view for the row and long-presses its content layout, then lets the app run
	 * 100 ms so a menu dialog, if any, can appear.
	 */
	private static void longPress(ListView list, int position) throws Exception {
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(R.id.item_group_member_layout_content).performLongClick();
		AppDriver.follow(null, 100);
	}
}
