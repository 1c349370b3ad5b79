/*
 * Builds a topic with two other users before launch, then opens it from Mine's list and checks the
 * head and all three tabs. One user follows the topic, adds a signature and posts; the other posts
 * and votes up the first user's post, which makes that post the only hot one. The tall screen
 * qualifier lets the lists lay out enough rows for visibleTexts to reach them. Last, a topic
 * deleted on the server is opened by its id alone, and the screen must toast and finish.
 */
package com.obrabex.apps.guimiquan.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A topic's detail, opened from Mine's list: its head and its newest, hot and followers tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TopicDetailTest {

	@Test
	public void showsHeadAndTabs() throws Exception {
		Account me = AppDriver.logIn("13905000101", "小圈");
		String tid = TopicSetup.topic(me.getAuth(), "读书会", "每周一起读一本书");
		JSONObject amy = TopicSetup.user("13905000102", "阿美");
		JSONObject bea = TopicSetup.user("13905000103", "小贝");
		TopicSetup.follow(amy.getString("auth"), tid);
		AppDriver.post(ServerCfg.HOST + "/mobi/v2/user/save_info.json", "auth", amy.getString("auth"), "about", "爱读小说");
		String first = TopicSetup.post(amy.getString("auth"), "读书会", "我在读《围城》");
		TopicSetup.post(bea.getString("auth"), "读书会", "推荐《活着》");
		// This vote is what makes the first post hot, so the hot count is 1 and the hot tab shows
		// only that post.
		AppDriver.post(ServerCfg.HOST + "/mobi/v1/stream/threads_vote_good.json", "auth", bea.getString("auth"), "tid", first);

		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		Activity detail = AppDriver.follow(main, 1500);
		AppDriver.clickText(main.getWindow().getDecorView(), "读书会");
		// The detail screen is the activity started by the click on the topic's name, so it is
		// taken again from main.
		detail = AppDriver.follow(main, 1500);
		assertEquals(TopicDetailActivity.class, detail.getClass());

		List<String> texts = AppDriver.visibleTexts(detail.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("读书会"));
		assertTrue(texts.toString(), texts.contains("小圈：每周一起读一本书"));
		assertEquals("最新(2)", text(detail, R.id.topic_detail_new_text));
		assertEquals("热门(1)", text(detail, R.id.topic_detail_hot_text));
		// Two followers: me as creator, and 阿美, who followed it.
		assertEquals("关注(2)", text(detail, R.id.topic_detail_care_text));
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("推荐《活着》", "我在读《围城》")));

		ViewPager pager = (ViewPager) detail.findViewById(R.id.topic_detail_viewpager);
		pager.setCurrentItem(1);
		AppDriver.follow(detail, 1000);
		texts = AppDriver.visibleTexts(pager.getChildAt(1));
		assertTrue(texts.toString(), texts.contains("我在读《围城》") && !texts.contains("推荐《活着》"));
		pager.setCurrentItem(2);
		AppDriver.follow(detail, 1000);
		texts = AppDriver.visibleTexts(pager.getChildAt(2));
		// indexOfSubList requires these five texts to appear next to each other in this order: me
		// with the creator label, then 阿美 with her signature, then 小贝.
		assertTrue(texts.toString(), java.util.Collections.indexOfSubList(texts,
				java.util.Arrays.asList("小圈", "创建者", "阿美", "爱读小说", "小贝")) >= 0);
		// she leaves; on a pull down her row goes to 小贝, who wrote no signature
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/my/topic_focus_del.json", "auth", amy.getString("auth"), "id", tid);
		// The followers list only changes after a pull down refreshes it from the server.
		AppDriver.pullDown(pager.getChildAt(2).findViewById(R.id.common_activity_scrollListView));
		AppDriver.follow(detail, 1000);
		texts = AppDriver.visibleTexts(pager.getChildAt(2));
		assertTrue(texts.toString(), texts.contains("小贝") && !texts.contains("爱读小说"));

		// a deleted topic opened by its id closes
		String old = TopicSetup.topic(me.getAuth(), "旧圈子", "很快就会删掉的圈子");
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/my/topic_del.json", "auth", me.getAuth(), "id", old);
		// Only the id is passed, so the screen must load the topic itself and find it deleted.
		Activity gone = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
				.putExtra(TopicDetailActivity.INTENT_ID, old));
		AppDriver.follow(gone, 1000);
		assertEquals("圈子已被删除~", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the screen finishes itself.
		assertTrue(gone.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
