/*
 * Runs the settings screen as a member of two groups and as owner of a third, checking each switch
 * and action against the stub server's stored group. As a member, the user toggles two switches,
 * reports the group twice and quits. After the owner removes her on the server, a switch then
 * fails. As owner, she hides her group, turns on join checks and dismisses it. The other user owns
 * the two joined groups, and her peer's group notices are searched by awaitType; the settings
 * helper opens the screen from the profile's title bar.
 */
package com.obrabex.apps.guimiquan.group.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.Chats;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Groups;

/** A group's settings: a member's switches, report and quit; the owner's switches and dismissal. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingTest {

	@Test
	public void memberAndOwnerSettings() throws Exception {
		Account me = AppDriver.logIn("13900002001", "小美");
		JSONObject lily = AppDriver.register("13900002002", "小丽");
		// The other user owns two groups the signed-in user joins and joins the signed-in user's
		// own group, so both roles can be exercised.
		String run = GroupSteps.build(lily.getString("auth"), "夜跑团", false);
		String read = GroupSteps.build(lily.getString("auth"), "读书会", false);
		String mine = GroupSteps.build(me.getAuth(), "姐妹团", false);
		GroupSteps.api("group_join", me.getAuth(), "groupId", run, "image", "/chat/b.jpg");
		GroupSteps.api("group_join", me.getAuth(), "groupId", read, "image", "/chat/b.jpg");
		GroupSteps.api("group_join", lily.getString("auth"), "groupId", mine, "image", "/chat/a.jpg");
		Chats.Peer her = new Chats.Peer(lily);
		Activity main = AppDriver.launch(2500);

		// a member: no calls, no sound, sent together 2 s after the first tap
		Activity info = GroupSteps.myGroup(main, "夜跑团");
		Activity setting = settings(info);
		// A member does not see the expose switch.
		assertEquals(View.GONE, setting.findViewById(R.id.group_setting_layout_expose).getVisibility());
		setting.findViewById(R.id.group_setting_btn_call).performClick();
		setting.findViewById(R.id.group_setting_btn_sound).performClick();
		// The 2500 ms wait outlasts that delay; afterwards the stored member entry lists 0 twice.
		AppDriver.later(setting, 2500);
		assertEquals("[0,0]", Groups.stored("夜跑团").getJSONObject("members").getJSONArray(me.getUid()).toString());

		// report the group, twice
		setting.findViewById(R.id.group_setting_txt_report).performClick();
		AppDriver.follow(setting, 800);
		Chats.menu("广告");
		AppDriver.follow(setting, 800);
		assertEquals(setting.getString(R.string.gms_report_success), ShadowToast.getTextOfLatestToast());
		// A second report, even with another reason, only toasts that it was already reported, and
		// the stored reports keep a single entry.
		setting.findViewById(R.id.group_setting_txt_report).performClick();
		AppDriver.follow(setting, 800);
		Chats.menu("色情");
		AppDriver.follow(setting, 800);
		assertEquals(setting.getString(R.string.gms_had_reported), ShadowToast.getTextOfLatestToast());
		assertEquals("[\"" + me.getUid() + " 1\"]", Groups.stored("夜跑团").getJSONArray("reports").toString());

		// quit: the profile closes too, the owner hears of it
		setting.findViewById(R.id.group_setting_btn_destroy).performClick();
		GroupSteps.ok(setting.getString(R.string.group_quit_commit));
		AppDriver.follow(setting, 800);
		assertTrue(setting.isFinishing());
		AppDriver.returnResult(setting, info);
		assertTrue(info.isFinishing());
		assertFalse(Groups.stored("夜跑团").getJSONObject("members").has(me.getUid()));
		assertFalse(MineGroupModel.getInstance(info).contain(run));
		assertEquals(1, new JSONObject(awaitType(her, 1).msg).getInt("type"));

		// removed while the settings are open: a switch finds her out of the group
		setting = settings(GroupSteps.myGroup(main, "读书会"));
		// The removal happens on the server behind the open screen. The app learns of it only when
		// the switch change is sent after the delay, and the screen then toasts and finishes.
		GroupSteps.api("group_member_remove", lily.getString("auth"), "groupId", read, "uid", me.getUid());
		setting.findViewById(R.id.group_setting_btn_sound).performClick();
		AppDriver.later(setting, 2500);
		assertEquals("你还没有加入该群", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());

		// the owner: hidden from others, joins checked; then dismissed
		info = GroupSteps.myGroup(main, "姐妹团");
		setting = settings(info);
		// The owner does not see the call switch; turning the expose and join-check switches
		// stores visual 0 and joinCheck 1 once the delay has passed.
		assertEquals(View.GONE, setting.findViewById(R.id.group_setting_layout_call).getVisibility());
		setting.findViewById(R.id.group_setting_btn_expose).performClick();
		setting.findViewById(R.id.group_setting_btn_join_no_check).performClick();
		AppDriver.later(setting, 2500);
		assertEquals(0, Groups.stored("姐妹团").getInt("visual"));
		assertEquals(1, Groups.stored("姐妹团").getInt("joinCheck"));
		// Dismissing asks for confirmation, toasts success and marks the stored group dismissed.
		// Its result closes the profile, and the member's peer receives a type 7 notice sent by
		// the owner.
		setting.findViewById(R.id.group_setting_btn_destroy).performClick();
		GroupSteps.ok(setting.getString(R.string.group_dismiss_commit));
		AppDriver.follow(setting, 800);
		assertEquals(setting.getString(R.string.group_dismiss_succ), ShadowToast.getTextOfLatestToast());
		AppDriver.returnResult(setting, info);
		assertTrue(info.isFinishing());
		assertTrue(Groups.stored("姐妹团").getBoolean("dismissed"));
		assertFalse(MineGroupModel.getInstance(info).contain(mine));
		assertEquals(me.getUid(), awaitType(her, 7).fromUid);
	}

	private static Activity settings(Activity info) throws Exception {
		info.findViewById(R.id.head_title_btn_submit).performClick();
		Activity setting = AppDriver.follow(info, 800);
		assertEquals(GroupSettingActivity.class, setting.getClass());
		return setting;
	}

	/**
	 * Walks the peer's received messages from the first onward and returns the first whose msgType
	 * is 8 and whose JSON type matches. Each call starts again at index 1, so a later search may
	 * pass over messages an earlier one already returned.
	 */
	private static com.obrabex.libs.talkClient.TalkClient.RecvMsg awaitType(Chats.Peer peer, int type) throws Exception {
		for (int i = 1; ; i++) {
			com.obrabex.libs.talkClient.TalkClient.RecvMsg m = peer.await(i);
			if (m.msgType == 8 && new JSONObject(m.msg).getInt("type") == type) {
				return m;
			}
		}
	}
}
