/*
 * Checks that the two push-style links route from a main screen to the newest-topics list and the
 * digest list, and that each list's order is the one the setup implies. Another user makes two
 * topics, and the test user follows only the first. The newest list therefore puts the later topic
 * first, and the digest puts the followed topic first. Each link starts a new main activity
 * through link rather than reusing the one launched at the start.
 */
package com.obrabex.apps.guimiquan.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.libs.accountSystem.Account;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The topic lists that links open: the newest topics (gmq://topics) and the most followed (gmq://hot_topic). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TopicLinkListsTest {

	@Test
	public void linksOpenTheTopicLists() throws Exception {
		Account me = AppDriver.logIn("13905001101", "小链");
		JSONObject amy = TopicSetup.user("13905001102", "阿美");
		String garden = TopicSetup.topic(amy.getString("auth"), "园艺", "阳台种菜");
		TopicSetup.topic(amy.getString("auth"), "健身", "一起练起来");
		// Only the first topic gets a follower, which is what lets it lead the digest checked at
		// the end.
		TopicSetup.follow(me.getAuth(), garden);
		Activity main = AppDriver.launch(2500);

		Activity newest = link(main, "gmq://topics");
		assertEquals(TopicListActivity.class, newest.getClass());
		List<String> texts = AppDriver.visibleTexts(newest.getWindow().getDecorView());
		// indexOf gives -1 for a missing label, so the first clause keeps an absent topic from
		// passing; the topic made second must sit above the one made first.
		assertTrue(texts.toString(), texts.indexOf("#健身#") >= 0 && texts.indexOf("#健身#") < texts.indexOf("#园艺#"));

		// a topic opened from the list comes back into it
		AppDriver.clickRow(newest.getWindow().getDecorView(), "#健身#");
		Activity detail = AppDriver.follow(newest, 1500);
		assertEquals(TopicDetailActivity.class, detail.getClass());
		((TopicDetailActivity) detail).back();
		AppDriver.returnResult(detail, newest);
		AppDriver.follow(newest, 500);
		// After the detail's back() and its result are handed to the list, the list must still
		// show the topic.
		assertTrue(AppDriver.visibleTexts(newest.getWindow().getDecorView()).contains("#健身#"));

		Activity digest = link(main, "gmq://hot_topic");
		assertEquals(TopicDigestActivity.class, digest.getClass());
		texts = AppDriver.visibleTexts(digest.getWindow().getDecorView());
		// The order is reversed from the newest list: the followed topic leads even though it was
		// made first.
		assertTrue(texts.toString(), texts.indexOf("#园艺#") >= 0 && texts.indexOf("#园艺#") < texts.indexOf("#健身#"));
	}

	/** Opens a link as a push does: the main screen with the link. */
	private static Activity link(Activity main, String link) throws Exception {
		// Builds a main-screen intent with from=push and the link extra, starts it, and returns
		// the activity reached after 1500 ms.
		return AppDriver.follow(AppDriver.start(new Intent(main, MainActivity.class).putExtra("from", "push")
				.putExtra("link", link)), 1500);
	}
}
