/*
 * Checks the screen of posts written into topics from two sides. Opened from the Mine header, it
 * first shows the empty message; after both users post into the same topic, it shows only the
 * logged-in user's post. From a post's topic link, the test opens the topic detail, switches the
 * pager to the followers page and taps the other user. Her zone page must show only her post. Back
 * on the first screen, a pull down must pick up a newer post, and texts collects the visible texts
 * of a whole window for these checks.
 */
package com.obrabex.apps.guimiquan.mine.topictrend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.TopicSetup;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The posts written into topics: mine from the Mine header, another user's on her zone page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TopicFollowPostsTest {

	@Test
	public void listsMineAndAnothersFollowPosts() throws Exception {
		Account me = AppDriver.logIn("13905000801", "小言");
		JSONObject amy = TopicSetup.user("13905000802", "阿美");
		TopicSetup.topic(amy.getString("auth"), "养猫", "晒晒你家的猫");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		AppDriver.follow(main, 1000);
		main.findViewById(R.id.homeinfo_follow_txt).performClick();
		Activity mine = AppDriver.follow(main, 1500);
		assertEquals(MineTopicTrendActivity.class, mine.getClass());
		assertTrue(texts(mine).toString(), texts(mine).contains("暂无发布的内容哦"));
		// The screen is closed and reopened after posting, so the second open loads the new posts.
		mine.finish();

		TopicSetup.post(me.getAuth(), "养猫", "我家橘猫又胖了");
		TopicSetup.post(amy.getString("auth"), "养猫", "三花猫的日常");
		main.findViewById(R.id.homeinfo_follow_txt).performClick();
		mine = AppDriver.follow(main, 1500);
		assertTrue(texts(mine).toString(), texts(mine).contains("我家橘猫又胖了"));
		// The other user's post in the same topic must not appear in the logged-in user's list.
		assertTrue(texts(mine).toString(), !texts(mine).contains("三花猫的日常"));

		// her zone page, through the topic's followers
		AppDriver.clickText(mine.getWindow().getDecorView(), "来自：养猫");
		Activity detail = AppDriver.follow(mine, 1500);
		((ViewPager) detail.findViewById(R.id.topic_detail_viewpager)).setCurrentItem(2);
		// Waits after switching to page 2 so that the followers page has loaded before its texts
		// are read.
		AppDriver.follow(detail, 1000);
		// The pager's third child is read as the followers page that is now shown.
		View followers = ((ViewPager) detail.findViewById(R.id.topic_detail_viewpager)).getChildAt(2);
		assertTrue(AppDriver.visibleTexts(followers).toString(), AppDriver.visibleTexts(followers).contains("阿美"));
		// The ListView inside the scroll list receives the item click, and position 0 is the first
		// follower row, the other user.
		ListView list = ((ScrollListView) followers.findViewById(R.id.common_activity_scrollListView)).getRefreshableView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity zone = AppDriver.follow(detail, 1500);
		assertEquals(ZoneMainActivity.class, zone.getClass());
		assertTrue(texts(zone).toString(), texts(zone).contains("三花猫的日常"));
		assertTrue(texts(zone).toString(), !texts(zone).contains("我家橘猫又胖了"));

		// back to my own list: a pull down still lists mine
		AppDriver.close(zone);
		AppDriver.close(detail);
		TopicSetup.post(me.getAuth(), "养猫", "橘猫减肥失败");
		// The pull down on the first screen, still open, must load the post written after it was
		// opened.
		AppDriver.pullDown(mine.findViewById(R.id.main_topic_list));
		AppDriver.follow(mine, 1500);
		assertTrue(texts(mine).toString(), texts(mine).contains("橘猫减肥失败"));
	}

	private static List<String> texts(Activity a) {
		return AppDriver.visibleTexts(a.getWindow().getDecorView());
	}
}
