/*
 * Checks that the hot groups screen pages its list, and that it opens a group's profile as seen by
 * someone outside the group. Four owners build seven groups, and one group grows to three members
 * so that it is listed first. The grid then shows pages of up to six, and the title bar's submit
 * button swaps batches. The profile part checks visible texts, hidden sections and what each
 * member cell and the chat button start.
 */
package com.obrabex.apps.guimiquan.group.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.group.info.GroupInfoActivity;
import com.obrabex.apps.guimiquan.group.join.GroupJoinActivity;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The hot groups a page at a time, and a group's profile as an outsider sees it. */
@RunWith(RobolectricTestRunner.class)
public class GroupHotTest {

	@Test
	public void browseHotGroupsAndOpenOne() throws Exception {
		AppDriver.logIn("13900001911", "路人");
		String[] names = { "插花社", "烘焙坊", "跑步团", "追剧党", "猫奴会", "旅行家", "手账控" };
		String[] auths = new String[4];
		for (int i = 0; i < auths.length; i++) {
			// The index goes into both the phone number and the nickname, so owner 0, who builds
			// the first group, shows as 群主0 on its profile.
			auths[i] = AppDriver.register("1390000192" + i, "群主" + i).getString("auth");
		}
		for (int i = 0; i < names.length; i++) {
			// Dividing by two hands groups to owners in pairs: i = 0 and 1 go to owner 0, 2 and 3
			// to owner 1, 4 and 5 to owner 2, and i = 6 alone to owner 3.
			GroupSteps.build(auths[i / 2], names[i], false);
		}
		// the flower club grows to three: it comes first
		String flowers = stubserver.Groups.stored("插花社").getString("id");
		JSONObject member = AppDriver.register("13900001925", "花友");
		GroupSteps.api("group_join", member.getString("auth"), "groupId", flowers, "image", "/chat/me.jpg");
		// The last owner joins too, so the flower club has its creator plus two members: the 3
		// shown in its grid cell and in the profile's member count.
		GroupSteps.api("group_join", auths[3], "groupId", flowers, "image", "/chat/me2.jpg");

		Activity main = AppDriver.launch(2500);
		Activity hot = GroupSteps.hotGroups(main);
		GridView grid = (GridView) hot.findViewById(R.id.group_hot_list);
		// Seven groups split into a first page of six and a second page holding the remaining one.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("[插花社, 3]", AppDriver.visibleTexts(grid.getAdapter().getView(0, null, grid)).toString());
		assertEquals("[烘焙坊, 1]", AppDriver.visibleTexts(grid.getAdapter().getView(1, null, grid)).toString());

		// another batch, then back to the first
		hot.findViewById(R.id.head_title_btn_submit).performClick();
		AppDriver.follow(hot, 800);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("[手账控, 1]", AppDriver.visibleTexts(grid.getAdapter().getView(0, null, grid)).toString());
		// A second click returns to the first batch of six.
		hot.findViewById(R.id.head_title_btn_submit).performClick();
		AppDriver.follow(hot, 800);
		assertEquals(6, grid.getAdapter().getCount());

		// the flower club's profile
		grid.performItemClick(null, 0, 0);
		Activity info = AppDriver.follow(hot, 1500);
		assertEquals(GroupInfoActivity.class, info.getClass());
		List<String> texts = AppDriver.visibleTexts(info.getWindow().getDecorView());
		for (String t : new String[] { "闺蜜群资料", "插花社", stubserver.Groups.stored("插花社").getString("groupNum"), "定位中...",
				"群主0", "群成员(3)" }) {
			assertTrue(t + " in " + texts, texts.contains(t));
		}
		// As an outsider she sees neither the introduction section nor the title bar's submit
		// button.
		assertEquals(View.GONE, info.findViewById(R.id.group_info_layout_introduce).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.head_title_btn_submit).getVisibility());
		info.findViewById(R.id.group_info_layout_audio).performClick();
		assertEquals("群主很懒还未录制语音哦~", ShadowToast.getTextOfLatestToast());
		GridView members = (GridView) info.findViewById(R.id.group_info_gridview_member);
		assertEquals(3, members.getAdapter().getCount());
		// The second member cell only toasts and starts nothing, while the first cell starts a
		// ZoneMainActivity.
		members.getAdapter().getView(1, null, members).performClick();
		assertEquals("需入群后才可查看成员主页哦~", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(info).getNextStartedActivity());
		members.getAdapter().getView(0, null, members).performClick();
		assertEquals(ZoneMainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		// an outsider's chat button leads to the join screen, told that she came from the hot list
		info.findViewById(R.id.group_info_btn_chat).performClick();
		Intent join = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(GroupJoinActivity.class.getName(), join.getComponent().getClassName());
		// The join screen is started for a result and carries a "from" extra of 1.
		assertEquals(1, join.getIntExtra("from", 0));
	}
}
