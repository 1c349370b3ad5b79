/*
 * Follows a post written into another user's topic from the detail screen: the empty-tab prompt,
 * the post screen carrying the topic title, and submission opening the post's detail. Results are
 * then handed back along the chain, from post to writer to detail. The first detail finishes and a
 * new detail is started, showing the post under a count of one, a toast about following and the
 * followed label. The server's isFocused flag confirms that writing the post also followed the
 * topic.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.topic.TopicLastActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.topic.TopicSetup;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Writing into a topic from its detail: the post screen has the topic, the post shows in the newest tab, the topic is followed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TopicPostTest {

	@Test
	public void postsIntoTheTopic() throws Exception {
		JSONObject amy = TopicSetup.user("13905001001", "阿美");
		String tid = TopicSetup.topic(amy.getString("auth"), "读书", "好书推荐");
		Account me = AppDriver.logIn("13905001002", "小书");
		Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TopicLastActivity.class));
		AppDriver.follow(list, 1000);
		AppDriver.clickText(list.getWindow().getDecorView(), "读书");
		Activity detail = AppDriver.follow(list, 1500);
		// A fresh topic with no posts shows the empty-tab prompt.
		assertTrue(AppDriver.visibleTexts(detail.getWindow().getDecorView()).contains("暂无跟帖，快来一起讨论吧~"));

		detail.findViewById(R.id.topic_detail_follow_post_btn).performClick();
		Activity write = AppDriver.follow(detail, 1000);
		assertEquals(PostIndexActivity.class, write.getClass());
		// The writer screen receives the topic through the topicTitle extra.
		assertEquals("读书", write.getIntent().getStringExtra("topicTitle"));
		((EditText) write.findViewById(R.id.posts_add_editText)).setText("最近在读《百年孤独》");
		write.findViewById(R.id.posts_title_btn_submit).performClick();
		// The submission counts as successful when the next screen is the post's detail.
		Activity post = AppDriver.follow(write, 2000);
		assertEquals(GmsDetailActivity.class, post.getClass());

		// The post screen finishes first, and results then travel back one step at a time, writer
		// before detail, in the reverse of the order the screens were opened.
		post.finish();
		AppDriver.returnResult(post, write);
		AppDriver.returnResult(write, detail);
		// The detail handles the result by starting a new copy of itself; again is that copy,
		// while the old one is finishing.
		Activity again = AppDriver.follow(detail, 1500);
		assertTrue(ShadowToast.showedToast("关注圈子成功~"));
		assertTrue(detail.isFinishing());
		assertEquals(TopicDetailActivity.class, again.getClass());
		// The newest tab's counter shows the one post just written.
		assertEquals("最新(1)", ((TextView) again.findViewById(R.id.topic_detail_new_text)).getText().toString());
		assertTrue(AppDriver.visibleTexts(again.getWindow().getDecorView()).contains("最近在读《百年孤独》"));
		assertEquals("已关注", ((TextView) again.findViewById(R.id.topic_detail_care_txt)).getText().toString());
		// Writing the post also made the writer follow the topic on the server.
		assertEquals("1", AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/detail.json", "auth", me.getAuth(), "id", tid)
				.getJSONObject("data").getJSONObject("topic").getJSONObject("my").getString("isFocused"));
	}
}
