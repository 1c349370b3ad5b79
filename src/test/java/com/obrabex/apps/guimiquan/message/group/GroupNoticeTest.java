/*
 * Seeds the stub server with four join requests to the owner's group and one invitation from a
 * friend to her group, then handles those five notices from the notice list opened through the
 * messages tab. Rows are read and clicked through view and tap, which build a fresh row view from
 * the adapter each time. Positions therefore follow the list as it is now: removed notices shift
 * later rows up, while handled ones stay. Each action is checked both on screen and in stub-server
 * state, ending with a refused refresh, a refresh after logging in again, and clearing every
 * notice.
 */
package com.obrabex.apps.guimiquan.message.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.talk.Chats;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Groups;

/** Group notices (群通知) from the messages tab: accept an invitation and a join request, report,
 * blacklist and ignore requests, clear them all. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTest {

	@Test
	public void handleNotices() throws Exception {
		Account me = AppDriver.logIn("13900002021", "小美");
		String mine = GroupSteps.build(me.getAuth(), "姐妹团", true);
		String[] names = { "小丽", "阿芳", "阿美", "贝拉" };
		JSONObject[] asking = new JSONObject[names.length];
		// The requests are sent in array order, so the first name is the oldest request and the
		// last is the newest; each gets its own phone suffix and image path.
		for (int i = 0; i < names.length; i++) {
			asking[i] = AppDriver.register("1390000203" + i, names[i]);
			GroupSteps.api("group_join", asking[i].getString("auth"), "groupId", mine, "image", "/chat/" + i + ".jpg");
		}
		JSONObject rose = AppDriver.register("13900002039", "玫瑰");
		// The two become friends before she builds her group and sends the invitation.
		Chats.befriend(me.getAuth(), me.getUid(), rose.getString("auth"));
		String hers = GroupSteps.build(rose.getString("auth"), "夜跑团", false);
		GroupSteps.api("invite", rose.getString("auth"), "groupId", hers, "uid", me.getUid());

		// the message centre counts five group notices, the latest shown
		Activity main = AppDriver.launch(3000);
		main.findViewById(R.id.main_tab_msg).performClick();
		ListView tab = (ListView) main.findViewById(R.id.mpt_index_listview);
		// Polls for up to 10 s of wall time. contains("5") matches a visible text that is exactly
		// "5", so it waits for the unread count rather than for any text containing that digit.
		long end = System.currentTimeMillis() + 10000;
		while (!row(tab, "群通知").contains("5") && System.currentTimeMillis() < end) {
			AppDriver.follow(main, 300);
		}
		assertTrue(row(tab, "群通知").contains("5"));
		assertTrue(row(tab, "群通知").toString(), row(tab, "群通知").contains("玫瑰邀请你加入群：夜跑团"));
		tab.performItemClick(null, Chats.rowOf(tab, "群通知"), 0);
		Activity notices = AppDriver.follow(main, 1500);
		assertEquals(GroupMessageListActivity.class, notices.getClass());
		View list = notices.findViewById(R.id.group_msg_list);
		// Newest first: the invitation is row 0, the four requests are rows 1 to 4, and row 4 is
		// the oldest request.
		assertEquals(5, People.rows(list).getCount());
		assertTrue(People.row(list, 0).containsAll(java.util.Arrays.asList("玫瑰", "邀请你加入群：", "夜跑团")));
		assertTrue(People.row(list, 4).contains("申请加入群："));

		// accept the invitation (my chat connection down, so no group event reaches me): I am in
		// her group, whose profile opens its chat
		GmqTalkClient.instance().stop();
		tap(list, 0, R.id.item_group_msg_invite_txt_accept);
		AppDriver.follow(notices, 800);
		assertTrue(Groups.stored("夜跑团").getJSONObject("members").has(me.getUid()));
		assertEquals(View.VISIBLE, view(list, 0, R.id.item_group_msg_invite_txt_accepted).getVisibility());
		tap(list, 0, R.id.item_group_msg_txt_groupname);
		Activity info = AppDriver.follow(notices, 1500);
		info.findViewById(R.id.group_info_btn_chat).performClick();
		assertEquals(GroupTalkActivity.class, AppDriver.follow(info, 1500).getClass());

		// accept 小丽's request (the oldest)
		tap(list, 4, R.id.item_group_msg_request_accept);
		AppDriver.follow(notices, 800);
		assertTrue(Groups.stored("姐妹团").getJSONObject("members").has(asking[0].getString("userid")));
		assertEquals(View.VISIBLE, view(list, 4, R.id.item_group_msg_request_txt_accepted).getVisibility());

		// report 贝拉 (the newest request): reported, her notice goes
		tap(list, 1, R.id.item_group_msg_request_more);
		tap(list, 1, R.id.item_group_msg_request_btn_report);
		AppDriver.follow(notices, 800);
		// The report reason is picked from the menu that opens after the report tap.
		Chats.menu("广告骚扰");
		AppDriver.follow(notices, 800);
		assertEquals(notices.getString(R.string.mfr_report_succ), ShadowToast.getTextOfLatestToast());
		// The reported notice is removed, so the next request moves up to row 1; the blacklist and
		// ignore steps below rely on that shift.
		assertEquals(4, People.rows(list).getCount());

		// blacklist 阿美: she can't ask again
		tap(list, 1, R.id.item_group_msg_request_btn_addInBlacklist);
		AppDriver.follow(notices, 800);
		assertEquals("已拉黑", ShadowToast.getTextOfLatestToast());
		assertEquals(3, People.rows(list).getCount());
		assertTrue(Groups.stored("姐妹团").getJSONArray("blacklist").toString().contains(asking[2].getString("userid")));

		// ignore 阿芳
		tap(list, 1, R.id.item_group_msg_request_btn_ignore);
		AppDriver.follow(notices, 800);
		assertEquals(2, People.rows(list).getCount());
		// Only the accepted invitation and the accepted request are left, both on screen and on
		// the server.
		assertEquals(2, GroupSteps.api("my_notice_list", me.getAuth()).getJSONArray("data").length());

		// a refresh refused (I logged in on another device) keeps the two notices; logged in here
		// again, the next pull brings 小雪's new request
		AppDriver.post(ServerCfg.HOST_GMS + "/v1/login/phone.json", "phone", "13900002021", "password", "secret1");
		AppDriver.pullDown(list);
		AppDriver.follow(notices, 800);
		assertEquals(notices.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
		assertEquals(2, People.rows(list).getCount());
		JSONObject snow = AppDriver.register("13900002034", "小雪");
		GroupSteps.api("group_join", snow.getString("auth"), "groupId", mine, "image", "/chat/4.jpg");
		JSONObject here = AppDriver.post(ServerCfg.HOST_GMS + "/v1/login/phone.json", "phone", "13900002021", "password", "secret1");
		// The new tokens are saved into the app's account store so the next refresh uses them.
		me = new Account(here.getString("userid"), here.getString("auth"), here.getString("pauth"), 1);
		AccountKeeper.saveAccount(notices, me);
		AppDriver.pullDown(list);
		AppDriver.follow(notices, 800);
		// The new request appears on top, above the two handled notices.
		assertEquals(3, People.rows(list).getCount());
		assertTrue(People.row(list, 0).toString(), People.row(list, 0).containsAll(java.util.Arrays.asList("小雪", "申请加入群：", "姐妹团")));

		// clear all
		notices.findViewById(R.id.head_title_btn_submit).performClick();
		// Clearing needs the confirmation dialog to be accepted; afterwards the empty-list text
		// shows and the server holds no notices.
		GroupSteps.ok("清空群消息后所有记录将被清除，是否确认操作？");
		AppDriver.follow(notices, 800);
		assertTrue(AppDriver.visibleTexts(notices.getWindow().getDecorView()).contains("暂无消息"));
		assertEquals(0, GroupSteps.api("my_notice_list", me.getAuth()).getJSONArray("data").length());
	}

	/**
	 * Builds each row's view from the adapter and returns the texts of the first row that has a
	 * text exactly equal to the given one. It returns an empty list when none does, so callers
	 * fail on an assertion instead of a null.
	 */
	private static List<String> row(ListView tab, String text) {
		for (int i = 0; i < tab.getAdapter().getCount(); i++) {
			List<String> texts = AppDriver.visibleTexts(tab.getAdapter().getView(i, null, tab));
			if (texts.contains(text)) {
				return texts;
			}
		}
		return java.util.Collections.emptyList();
	}

	/**
	 * A null convertView makes the adapter build a new row from its current data, so visibility
	 * checks reflect what the list would now show.
	 */
	private static View view(View list, int position, int id) {
		Adapter rows = People.rows(list);
		return rows.getView(position, null, People.list(list)).findViewById(id);
	}

	private static void tap(View list, int position, int id) {
		// The click goes to the listeners the adapter sets on the freshly built row.
		view(list, position, id).performClick();
	}
}
