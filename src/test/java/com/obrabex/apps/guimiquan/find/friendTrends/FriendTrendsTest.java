/*
 * Sets up a friend, a non-friend, and their topics and posts, then opens the friend feed from the
 * Find tab. The feed must show the friend's post, the topic she followed and the topic she made,
 * newest first, and must leave out the non-friend's post. Following a topic from the feed must
 * then show on the server as followed.
 */
package com.obrabex.apps.guimiquan.find.friendTrends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.topic.TopicSetup;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The friend activity feed from the Find tab: a friend's post, topic made and topic followed; following from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FriendTrendsTest {

	@Test
	public void showsWhatFriendsDid() throws Exception {
		Account me = AppDriver.logIn("13905000701", "小友");
		JSONObject amy = TopicSetup.user("13905000702", "阿美");
		JSONObject bea = TopicSetup.user("13905000703", "小贝");
		// Only 阿美 becomes a friend; 小贝 stays a stranger, so her post must not show.
		TopicSetup.friends(me.getAuth(), amy.getString("auth"), amy.getString("userid"));
		String knit = TopicSetup.topic(bea.getString("auth"), "编织", "一起织毛衣");
		TopicSetup.topic(amy.getString("auth"), "花艺", "插花的乐趣");
		// The short sleeps put the actions at distinct times, so the feed order is fixed: 花艺 made,
		// then 编织 followed, then the post.
		Thread.sleep(5);
		TopicSetup.follow(amy.getString("auth"), knit);
		Thread.sleep(5);
		TopicSetup.post(amy.getString("auth"), "编织", "我织好了一条围巾");
		TopicSetup.post(bea.getString("auth"), "编织", "不是好友的帖子");

		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_find).performClick();
		AppDriver.follow(main, 500);
		main.findViewById(R.id.fragment_find_layout_friend_trend).performClick();
		Activity feed = AppDriver.follow(main, 1500);
		assertEquals(FriendTrendsActivity.class, feed.getClass());
		List<String> texts = AppDriver.visibleTexts(feed.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("我织好了一条围巾"));
		assertTrue(texts.toString(), !texts.contains("不是好友的帖子"));
		// Newest first: the post, then the follow of 编织, then the making of 花艺.
		assertTrue(texts.toString(), texts.indexOf("我织好了一条围巾") < texts.indexOf("编织"));
		assertTrue(texts.toString(), texts.indexOf("编织") < texts.indexOf("花艺"));

		// This taps the first 关 注 button in the feed; the check below shows that it follows 编织.
		AppDriver.clickText(feed.getWindow().getDecorView(), "关 注");
		AppDriver.follow(feed, 1000);
		assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
		// The server confirms the follow for this user, with isFocused set to 1 on 编织.
		assertEquals("1", AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/detail.json", "auth", me.getAuth(), "id", knit)
				.getJSONObject("data").getJSONObject("topic").getJSONObject("my").getString("isFocused"));
	}
}
