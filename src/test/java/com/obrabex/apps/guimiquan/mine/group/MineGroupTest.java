/*
 * Opens My groups from the Find tab with no groups yet and follows the empty state's link to the
 * hot groups screen. It then has another user build a group that the logged-in user joins, builds
 * one of the user's own, and refreshes by a pull down. It checks that the user's own group comes
 * first with its owner mark shown, and that the joined group shows the 2 its row is expected to
 * hold but no mark. Tapping the joined group opens its info screen with its id, and the title
 * button opens group creation.
 */
package com.obrabex.apps.guimiquan.mine.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.find.People;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.group.create.GroupCreateActivity;
import com.obrabex.apps.guimiquan.group.hot.GroupHotActivity;
import com.obrabex.apps.guimiquan.group.info.GroupInfoActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My groups (MineGroupActivity) from the Find tab: none yet, then mine first, a group's profile, a new group. */
@RunWith(RobolectricTestRunner.class)
public class MineGroupTest {

	@Test
	public void myGroups() throws Exception {
		Account me = AppDriver.logIn("13900002041", "小美");
		JSONObject lily = AppDriver.register("13900002042", "小丽");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_find).performClick();
		// Idling the main looper runs the tab switch's posted work, so the group entry exists
		// before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.fragment_find_layout_group).performClick();
		Activity mine = AppDriver.follow(main, 1500);
		assertEquals(MineGroupActivity.class, mine.getClass());
		assertTrue(AppDriver.visibleTexts(mine.getWindow().getDecorView()).contains("你还没有加入任何群"));
		AppDriver.clickText(mine.getWindow().getDecorView(), "去看看热聊群");
		assertEquals(GroupHotActivity.class, AppDriver.follow(mine, 1000).getClass());

		// her group that I joined, then mine: mine comes first, marked as mine
		String hers = GroupSteps.build(lily.getString("auth"), "夜跑团", false);
		// After this join her group has two members, the 2 that the row check below expects.
		GroupSteps.api("group_join", me.getAuth(), "groupId", hers, "image", "/chat/b.jpg");
		GroupSteps.build(me.getAuth(), "姐妹团", false);
		// A pull down reloads the list so that it picks up the two server-side changes.
		AppDriver.pullDown(mine.findViewById(R.id.my_group_list));
		AppDriver.follow(mine, 1000);
		View list = mine.findViewById(R.id.my_group_list);
		assertEquals(2, People.rows(list).getCount());
		assertEquals("姐妹团", People.row(list, 0).get(0));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_my_group_txt_owner).getVisibility());
		assertTrue(People.row(list, 1).containsAll(java.util.Arrays.asList("夜跑团", "2")));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_my_group_txt_owner).getVisibility());

		People.tapRow(list, 1);
		Activity info = AppDriver.follow(mine, 1000);
		assertEquals(GroupInfoActivity.class, info.getClass());
		assertEquals(hers, info.getIntent().getStringExtra(GroupInfoActivity.INTENT_KEY_GROUP_ID));
		AppDriver.close(info);

		mine.findViewById(R.id.head_title_btn_submit).performClick();
		assertEquals(GroupCreateActivity.class, AppDriver.follow(mine, 1000).getClass());
	}

	/**
	 * Builds a row view from the adapter behind the list, giving access to views that People.row's
	 * texts do not carry, such as the owner mark's visibility.
	 */
	private static View row(View list, int position) {
		return People.rows(list).getView(position, null, People.list(list));
	}
}
