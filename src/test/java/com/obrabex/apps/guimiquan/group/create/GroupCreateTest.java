/*
 * Drives one signed-in user through creating a group from the hot groups screen, checking each
 * stage against the UI and the stub server's stored groups. The helpers share one pattern: click,
 * let the app run for a while with AppDriver.follow, then read back the screen it returns or the
 * latest toast. The scenarios must run in order. The group made first causes the later name clash.
 * With one more group built directly on the server, it also reaches the two-group limit.
 */
package com.obrabex.apps.guimiquan.group.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.group.hot.GroupHotActivity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupActivity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import stubserver.Groups;

/** Creating a group from the hot groups: the form's checks, the new group's chat, the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest {

	@Test
	public void createFromHotGroups() throws Exception {
		// The returned account supplies the uid compared with the stored group's masterId and the
		// auth token used to build a second group behind the app's back.
		Account me = AppDriver.logIn("13900001901", "团长");
		Activity main = AppDriver.launch(2500);
		Activity hot = GroupSteps.hotGroups(main);
		assertEquals(GroupHotActivity.class, hot.getClass());
		assertTrue(AppDriver.visibleTexts(hot.getWindow().getDecorView())
				.contains("暂无群推荐，好东西总是抢得快呦，快去自己创建一个吧~"));

		Activity create = open(hot);
		// Each submit checks the form in a fixed order: with nothing filled the toast asks for
		// both; with a one-character name but no icon it asks only for the icon; with an icon, the
		// same name fails the two-character minimum; a name of spaces only counts as no name at
		// all.
		assertEquals("请输入群名称和上传群头像", submit(create));
		GroupSteps.type(create, R.id.talk_group_create_name_edt, "逛");
		assertEquals("请上传群头像", submit(create));
		create.findViewById(R.id.talk_group_create_icon).performClick();
		GroupSteps.pickPicture(create);
		assertEquals("群名称最少输入2个字哦", submit(create));
		GroupSteps.type(create, R.id.talk_group_create_name_edt, "  ");
		assertEquals("请输入群名称", submit(create));

		// a name, the icon and the join check: the new group's chat opens with the invite dialog
		GroupSteps.type(create, R.id.talk_group_create_name_edt, "周末逛街团");
		// This toggle is what makes the stored group carry joinCheck 1 below.
		create.findViewById(R.id.talk_group_create_check_btn).performClick();
		create.findViewById(R.id.head_title_btn_submit).performClick();
		Activity talk = AppDriver.follow(create, 2000);
		assertEquals(GroupTalkActivity.class, talk.getClass());
		assertEquals("周末逛街团", ((TextView) talk.findViewById(R.id.group_talk_title_txt)).getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_group_invite_friend_btn) != null);
		assertTrue(GroupSteps.shown(talk).contains("恭喜创建闺蜜群成功，点击右上方红色绳子展开群公告，查看更多信息吧"));
		JSONObject group = Groups.stored("周末逛街团");
		assertEquals(me.getUid(), group.getString("masterId"));
		assertEquals(1, group.getInt("joinCheck"));
		// Downloading the stored icon path from the CDN shows that the picked picture was
		// uploaded, not only referenced.
		assertTrue(fetch(ServerCfg.CDN + group.getString("icon")).length > 0);
		assertTrue(MineGroupModel.getInstance(talk).getGroupInfo(group.getString("id")).isMineOwn());

		// a name that is taken: the error screen leads to the hot groups
		create = open(GroupSteps.hotGroups(main));
		GroupSteps.type(create, R.id.talk_group_create_name_edt, "周末逛街团");
		create.findViewById(R.id.talk_group_create_icon).performClick();
		GroupSteps.pickPicture(create);
		create.findViewById(R.id.head_title_btn_submit).performClick();
		Activity error = AppDriver.follow(create, 2000);
		assertEquals(GroupCreateErrorActivity.class, error.getClass());
		assertTrue(AppDriver.visibleTexts(error.getWindow().getDecorView()).contains("去看看热聊群"));
		error.findViewById(R.id.group_create_error_btn_action).performClick();
		hot = AppDriver.follow(error, 1000);
		assertEquals(GroupHotActivity.class, hot.getClass());

		// while the form is open she builds a second group on her other phone: too many groups now
		create = open(hot);
		// The group is built through the server while the form is open, so the app's check on
		// opening has already passed. The submit is then refused because the user now owns two
		// groups.
		GroupSteps.build(me.getAuth(), "读书会", false);
		GroupSteps.type(create, R.id.talk_group_create_name_edt, "瑜伽小组");
		create.findViewById(R.id.talk_group_create_icon).performClick();
		GroupSteps.pickPicture(create);
		create.findViewById(R.id.head_title_btn_submit).performClick();
		error = AppDriver.follow(create, 2000);
		assertEquals(GroupCreateErrorActivity.class, error.getClass());
		assertEquals("每人最多只能创建2个闺蜜群哦", ((TextView) error.findViewById(R.id.group_create_error_txt)).getText());
		assertEquals("我的闺蜜群", ((TextView) error.findViewById(R.id.group_create_error_btn_action)).getText());
		error.findViewById(R.id.group_create_error_btn_action).performClick();
		Activity mine = AppDriver.follow(error, 1500);
		assertEquals(MineGroupActivity.class, mine.getClass());

		// the build check refuses before the form opens
		mine.findViewById(R.id.head_title_btn_submit).performClick();
		AppDriver.follow(mine, 1000);
		assertEquals("每人最多只能创建2个闺蜜群哦", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Groups.stored("瑜伽小组"));
	}

	/** The create strip of the hot groups: the server's build check, then the form. */
	private static Activity open(Activity hot) throws Exception {
		hot.findViewById(R.id.group_hot_create_layout).performClick();
		Activity create = AppDriver.follow(hot, 1000);
		assertEquals(GroupCreateActivity.class, create.getClass());
		return create;
	}

	/**
	 * The 300 ms wait gives the click time to raise its toast; String.valueOf turns a missing
	 * toast into the text "null", so the comparison fails instead of throwing.
	 */
	private static String submit(Activity create) throws Exception {
		create.findViewById(R.id.head_title_btn_submit).performClick();
		AppDriver.follow(create, 300);
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads the whole body served at the URL into a byte array; the caller only checks that it is
	 * not empty.
	 */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}
}
