/*
 * Opens the newest-topics and hot-topics screens straight from intents and checks their rows as
 * visible texts in order. The first open finds no topics. Then two users create topics, and one
 * follows the other's topic. The signed-in user follows 旅行 from the hot list, and the server's
 * detail call must confirm it. The 2000dp-tall screen gives the lists room for all their rows.
 */
package com.obrabex.apps.guimiquan.find.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The hot and the newest topics (each screen from its own intent), and following from a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TopicListsTest {

	@Test
	public void listsHotAndNewestTopics() throws Exception {
		Account me = AppDriver.logIn("13905000301", "小逛");
		// Each list loads when its screen starts, so it is started anew after the server data
		// changes.
		Activity last = AppDriver.follow(start(TopicLastActivity.class), 1000);
		assertTrue(texts(last).contains("暂无圈子，请查看其他内容"));

		JSONObject amy = AppDriver.register("13905000302", "阿美");
		JSONObject bea = AppDriver.register("13905000303", "小贝");
		String travel = topic(amy, "旅行", "说走就走的旅行");
		topic(bea, "摄影", "手机也能拍大片");
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/topic/focus_add.json", "auth", bea.getString("auth"), "id", travel);

		last = AppDriver.follow(start(TopicLastActivity.class), 1000);
		// Newest first: 摄影, created after 旅行, comes before it.
		assertTrue(texts(last).toString(), Collections.indexOfSubList(texts(last),
				Arrays.asList("摄影", "手机也能拍大片", "关注", "旅行", "说走就走的旅行", "关注")) >= 0);

		Activity hot = AppDriver.follow(start(TopicHotActivity.class), 1000);
		// Hot order: 旅行, with one follower (小贝), ranks above 摄影, with none.
		assertTrue(texts(hot).toString(), Collections.indexOfSubList(texts(hot),
				Arrays.asList("旅行", "关注数： 1", "帖子数： 0", "关注", "摄影", "关注数： 0")) >= 0);
		// The first 关注 in window order is the one in 旅行's row.
		AppDriver.clickText(hot.getWindow().getDecorView(), "关注");
		AppDriver.follow(hot, 1000);
		assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(hot).toString(), Collections.indexOfSubList(texts(hot),
				Arrays.asList("旅行", "关注数： 2", "帖子数： 0", "已关注")) >= 0);
		// Checks the follow on the server too, not only the counter and the 已关注 label.
		assertEquals("1", AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/detail.json", "auth", me.getAuth(), "id", travel)
				.getJSONObject("data").getJSONObject("topic").getJSONObject("my").getString("isFocused"));
	}

	private static String topic(JSONObject user, String title, String intro) throws Exception {
		// Creates a topic with that user's auth and returns its "tid" from the response.
		return AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", user.getString("auth"), "title", title,
				"content", intro, "classid", "11").getJSONObject("data").getJSONObject("topic").getString("tid");
	}

	private static Activity start(Class<? extends Activity> screen) throws Exception {
		return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	private static List<String> texts(Activity a) {
		return AppDriver.visibleTexts(a.getWindow().getDecorView());
	}
}
