/*
 * Covers inviting friends from a group's profile in two roles: as owner of one group and as plain
 * member of another. Setup befriends two registered users with the signed-in one and builds one
 * group for her and one for a friend. She joins the friend's group, and a peer is created for the
 * second friend before the app launches. The owner's invitation is checked through each friend's
 * notice list on the server, and the member's through the message the peer receives. Last, hiding
 * the friend's group disables the invite cell. The invite helper reaches the add-friends screen
 * from the member grid.
 */
package com.obrabex.apps.guimiquan.group.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.talk.Chats;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.talkClient.TalkClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Inviting friends from a group's profile: the owner through the server, a member with a share card. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest {

	@Test
	public void ownerAndMemberInvite() throws Exception {
		Account me = AppDriver.logIn("13900001971", "小美");
		JSONObject lily = AppDriver.register("13900001972", "小丽");
		JSONObject fang = AppDriver.register("13900001973", "阿芳");
		Chats.befriend(me.getAuth(), me.getUid(), lily.getString("auth"));
		Chats.befriend(me.getAuth(), me.getUid(), fang.getString("auth"));
		String mine = GroupSteps.build(me.getAuth(), "姐妹团", false);
		String hers = GroupSteps.build(lily.getString("auth"), "夜跑团", false);
		GroupSteps.api("group_join", me.getAuth(), "groupId", hers, "image", "/chat/b.jpg");
		Chats.Peer fangPhone = new Chats.Peer(fang);
		Activity main = AppDriver.launch(2500);

		// the owner: nobody picked, then both friends through the server
		Activity invite = invite(GroupSteps.myGroup(main, "姐妹团"));
		invite.findViewById(R.id.addfriends_submit).performClick();
		// Submitting with no row picked only toasts, and the screen stays open so rows can still
		// be picked.
		assertEquals("还没选择好友哦~", ShadowToast.getTextOfLatestToast());
		AppDriver.clickRow(invite.getWindow().getDecorView(), "小丽");
		AppDriver.clickRow(invite.getWindow().getDecorView(), "阿芳");
		invite.findViewById(R.id.addfriends_submit).performClick();
		AppDriver.follow(invite, 1000);
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		// A successful owner invitation closes the add-friends screen.
		assertTrue(invite.isFinishing());
		// Each invited friend's newest notice must have type 1 and point at the owner's group by
		// its id.
		for (JSONObject friend : new JSONObject[] { lily, fang }) {
			JSONArray notices = GroupSteps.api("my_notice_list", friend.getString("auth")).getJSONArray("data");
			assertEquals(1, notices.getJSONObject(0).getInt("type"));
			assertEquals(mine, notices.getJSONObject(0).getJSONObject("groupInfo").getString("id"));
		}

		// a member: a share card to the friend in private chat
		invite = invite(GroupSteps.myGroup(main, "夜跑团"));
		AppDriver.clickRow(invite.getWindow().getDecorView(), "阿芳");
		invite.findViewById(R.id.addfriends_submit).performClick();
		AppDriver.follow(invite, 500);
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		// As a member the app sends a chat message to the friend instead of a server invitation.
		// The first message from the inviter to the peer is awaited, and its JSON body must carry
		// the group's internal link and the fixed share text.
		TalkClient.RecvMsg card = GroupSteps.awaitFrom(fangPhone, me.getUid(), 1);
		assertEquals(fangPhone.uid, card.toUid);
		assertEquals(4, card.msgType);
		JSONObject share = new JSONObject(card.msg);
		assertEquals(ActivityURIJumper.getInternalGroupUrl(hers), share.getString("share_url"));
		assertEquals("给你推荐个有趣的闺蜜群哦，点击进入群聊>>>", share.getString("share_msg"));

		// a group its owner hides from others takes no invitations
		GroupSteps.api("group_edit", lily.getString("auth"), "groupId", hers, "visual", "0");
		Activity info = GroupSteps.myGroup(main, "夜跑团");
		GridView members = (GridView) info.findViewById(R.id.group_info_gridview_member);
		members.getAdapter().getView(0, null, members).performClick();
		assertEquals("群主设置了对外不显示，不可邀请蜜友哦~", ShadowToast.getTextOfLatestToast());
	}

	/** The invite cell of a group profile's member grid. */
	private static Activity invite(Activity info) throws Exception {
		// Position 0 of the member grid's adapter is the invite cell; a view for it is built
		// straight from the adapter and clicked.
		GridView members = (GridView) info.findViewById(R.id.group_info_gridview_member);
		members.getAdapter().getView(0, null, members).performClick();
		Activity invite = AppDriver.follow(info, 1500);
		assertEquals(AddFriendsActivity.class, invite.getClass());
		return invite;
	}
}
