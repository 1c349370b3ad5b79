/*
 * Checks that following the recommended topic from the card works end to end. Another user creates
 * two topics, and a third user follows one of them. The card on the followed-topics tab must show
 * that topic. Tapping follow must show "关注成功！" and open TopicDetailActivity. The server's topic
 * detail must then report the logged-in user as focused.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.topic.TopicSetup;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Following the recommended topic from the card on the GMS tab's followed-topics page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TopicRecommendCardTest {

	@Test
	public void followsTheRecommendedTopic() throws Exception {
		Account me = AppDriver.logIn("13905001201", "小荐");
		JSONObject amy = TopicSetup.user("13905001202", "阿美");
		JSONObject bea = TopicSetup.user("13905001203", "小贝");
		// The pets topic gets one follower and the food topic none; the card is then expected to
		// show the pets topic.
		String pets = TopicSetup.topic(amy.getString("auth"), "萌宠", "晒宠物");
		TopicSetup.topic(amy.getString("auth"), "美食", "好吃的");
		TopicSetup.follow(bea.getString("auth"), pets);
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.gms_main_tab_topic_focus).performClick();
		AppDriver.follow(main, 1500);
		View card = main.findViewById(R.id.topic_headview_recommend_layout);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertTrue(AppDriver.visibleTexts(card).toString(), AppDriver.visibleTexts(card).contains("萌宠"));

		card.findViewById(R.id.item_topic_recommend_care_txt).performClick();
		Activity detail = AppDriver.follow(main, 1500);
		assertTrue(ShadowToast.showedToast("关注成功！"));
		assertEquals(TopicDetailActivity.class, detail.getClass());
		// The follow is checked on the server as well, through the topic detail call: the "my"
		// object's isFocused field must be "1" for the logged-in user.
		assertEquals("1", AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/detail.json", "auth", me.getAuth(), "id", pets)
				.getJSONObject("data").getJSONObject("topic").getJSONObject("my").getString("isFocused"));
	}
}
