package com.obrabex.apps.guimiquan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the owner does shows in an open group chat: a join and a removal as tips; my removal or the
 * group's dismissal closes the chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupEventsTest {

	@Test
	public void joinKickAndDismiss() throws Exception {
		Account me = AppDriver.logIn("13900001951", "小美");
		JSONObject owner = AppDriver.register("13900001952", "茶茶");
		JSONObject other = AppDriver.register("13900001953", "小丽");
		JSONObject late = AppDriver.register("13900001954", "阿芳");
		String tea = GroupSteps.build(owner.getString("auth"), "下午茶", false);
		String supper = GroupSteps.build(owner.getString("auth"), "夜宵群", false);
		GroupSteps.api("group_join", other.getString("auth"), "groupId", tea, "image", "/chat/a.jpg");
		GroupSteps.api("group_join", me.getAuth(), "groupId", tea, "image", "/chat/b.jpg");
		GroupSteps.api("group_join", me.getAuth(), "groupId", supper, "image", "/chat/b.jpg");
		Activity main = AppDriver.launch(2500);
		Activity talk = GroupSteps.myGroupChat(main, "下午茶");
		assertEquals(GroupTalkActivity.class, talk.getClass());

		// 阿芳 joins while the chat is open, so the join arrives as a live event.
		GroupSteps.api("group_join", late.getString("auth"), "groupId", tea, "image", "/chat/c.jpg");
		AppDriver.follow(talk, 800);
		assertTrue(GroupSteps.shown(talk).contains("阿芳加入了本群"));
		GroupSteps.api("group_member_remove", owner.getString("auth"), "groupId", tea, "uid", other.getString("userid"));
		AppDriver.follow(talk, 800);
		assertTrue(GroupSteps.shown(talk).contains("小丽被群主移出了本群"));

		// Removing me, rather than another member, closes my chat.
		GroupSteps.api("group_member_remove", owner.getString("auth"), "groupId", tea, "uid", me.getUid());
		AppDriver.follow(talk, 800);
		GroupSteps.ok("很抱歉，你已被群主移出该群");
		// After the notice, the screen that follows is MainActivity, and the chat is finishing.
		assertEquals(MainActivity.class, AppDriver.follow(talk, 500).getClass());
		assertTrue(talk.isFinishing());
		// The removed group is dropped from my locally kept groups.
		assertFalse(MineGroupModel.getInstance(talk).contain(tea));

		// A second chat is opened from the same main screen, this one for the group to be
		// dismissed.
		talk = GroupSteps.myGroupChat(main, "夜宵群");
		assertEquals(GroupTalkActivity.class, talk.getClass());
		// Dismissing the whole group closes the chat and drops it from my groups, just as my
		// removal did.
		GroupSteps.api("group_dismiss", owner.getString("auth"), "groupId", supper);
		AppDriver.follow(talk, 800);
		GroupSteps.ok("当前群已被解散");
		assertTrue(talk.isFinishing());
		assertFalse(MineGroupModel.getInstance(talk).contain(supper));
	}
}
