/*
 * The group owner opens her group's announcement from its profile and posts a new one through
 * `AnnouncementPostActivity`. The text is first too long, then too short, then accepted. The
 * activity results are passed back by hand, first to the detail page and then to the profile,
 * which must both show the new text. A member listening through `Chats.Peer` must receive a type 4
 * message carrying the full text.
 */
package com.obrabex.apps.guimiquan.group.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.group.GroupSteps;
import com.obrabex.apps.guimiquan.talk.Chats;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.talkClient.TalkClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The owner reads and publishes her group's announcement from its profile; the members hear of it. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

	@Test
	public void readAndPublish() throws Exception {
		Account me = AppDriver.logIn("13900001991", "小美");
		JSONObject lily = AppDriver.register("13900001992", "小丽");
		String gid = GroupSteps.build(me.getAuth(), "姐妹团", false);
		GroupSteps.api("group_join", lily.getString("auth"), "groupId", gid, "image", "/chat/a.jpg");
		Chats.Peer her = new Chats.Peer(lily);
		Activity main = AppDriver.launch(2500);
		Activity info = GroupSteps.myGroup(main, "姐妹团");
		info.findViewById(R.id.group_info_layout_introduce).performClick();
		Activity detail = AppDriver.follow(info, 1000);
		assertEquals(AnnouncementDetailActivity.class, detail.getClass());
		assertEquals("小美", text(detail, R.id.annoucement_txt_name));
		// The bottom bar with the post button is visible on the owner's view.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.announcement_bottom_layout).getVisibility());

		detail.findViewById(R.id.announcement_bottom_btn).performClick();
		Activity post = AppDriver.follow(detail, 500);
		assertEquals(AnnouncementPostActivity.class, post.getClass());
		// 1030 characters go in; a toast warns, and the field keeps only 1024.
		GroupSteps.type(post, R.id.announcement_posts_add_editText, new String(new char[1030]).replace('\0', '好'));
		assertEquals(post.getString(R.string.post_surpass_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(1024, text(post, R.id.announcement_posts_add_editText).length());
		// Five characters with the spaces but three without. The rejection shows the text is
		// trimmed before the at-least-5 check.
		GroupSteps.type(post, R.id.announcement_posts_add_editText, " 周六见 ");
		post.findViewById(R.id.announcement_posts_title_btn_submit).performClick();
		assertEquals("不少于5个字哦", ShadowToast.getTextOfLatestToast());
		GroupSteps.type(post, R.id.announcement_posts_add_editText, "周六下午三点，老地方见[微笑]");
		post.findViewById(R.id.announcement_posts_title_btn_submit).performClick();
		AppDriver.follow(post, 800);
		assertEquals("群公告发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());
		// The post screen's result is handed back to the detail page, which then shows the new
		// text.
		AppDriver.returnResult(post, detail);
		AppDriver.follow(detail, 800);
		assertTrue(text(detail, R.id.annoucement_txt_time).endsWith("发表"));
		// Checked by prefix only, so the trailing [微笑] is left out of the check.
		assertTrue(text(detail, R.id.annoucement_txt_content).startsWith("周六下午三点，老地方见"));

		TalkClient.RecvMsg news = null;
		// Her messages are read in arrival order from 1 until one has type 4; `await` blocks for
		// each.
		for (int i = 1; news == null || new JSONObject(news.msg).getInt("type") != 4; i++) {
			news = her.await(i);
		}
		assertEquals("周六下午三点，老地方见[微笑]", new JSONObject(news.msg).getString("announcement"));

		detail.findViewById(R.id.head_title_btn_back2).performClick();
		// Going back returns a result to the profile, whose introduce line then shows the new
		// text.
		AppDriver.returnResult(detail, info);
		assertTrue(text(info, R.id.group_info_txt_introduce).startsWith("周六下午三点，老地方见"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
