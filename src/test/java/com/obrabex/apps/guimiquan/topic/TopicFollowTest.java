/*
 * Drives the topic detail screen under Robolectric against the server at ServerCfg.HOST. Another
 * user's topic is followed and then unfollowed through the care button, and the test user's own
 * topic is refused. Each step is checked on screen (care label, follower counter, toast) and again
 * through focused, which reads the server's isFocused flag. The test is one long sequence: later
 * steps reuse the list activity opened first and depend on the earlier follow and unfollow having
 * run.
 */
package com.obrabex.apps.guimiquan.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.topic.TopicLastActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Following and unfollowing a topic from its detail (reached from the newest topics); one's own is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TopicFollowTest {

	@Test
	public void followsAndUnfollowsFromTheDetail() throws Exception {
		// Another user makes this topic before the test user logs in, so the detail opened from it
		// belongs to someone else and can be followed.
		JSONObject amy = TopicSetup.user("13905000201", "阿美");
		String tid = TopicSetup.topic(amy.getString("auth"), "烘焙", "分享蛋糕和面包的做法");
		Account me = AppDriver.logIn("13905000202", "小焙");
		// The test user's own topic is made now, before the list opens, so it is listed there; it
		// is only used at the end for the refusal case.
		TopicSetup.topic(me.getAuth(), "插花", "每天一束花");

		Activity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TopicLastActivity.class));
		AppDriver.follow(list, 1000);
		AppDriver.clickText(list.getWindow().getDecorView(), "烘焙");
		// The activity that follow returns after the title click is asserted to be the detail
		// screen.
		Activity detail = AppDriver.follow(list, 1500);
		assertEquals(TopicDetailActivity.class, detail.getClass());
		assertEquals("关注", text(detail, R.id.topic_detail_care_txt));

		detail.findViewById(R.id.topic_detail_care_btn).performClick();
		AppDriver.follow(detail, 1000);
		assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("已关注", text(detail, R.id.topic_detail_care_txt));
		// The counter must read one follower, since nobody followed the new topic before this
		// click.
		assertEquals("关注(1)", text(detail, R.id.topic_detail_care_text));
		// Cross-checks with the server, so a label that changed only on screen would fail here.
		assertEquals("1", focused(me, tid));

		// A second click on a followed topic does not unfollow at once: it opens a confirmation
		// dialog whose message is checked before its OK button is pressed.
		detail.findViewById(R.id.topic_detail_care_btn).performClick();
		assertEquals("不再关注该圈子？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_msg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		AppDriver.follow(detail, 1000);
		assertEquals("已取消关注！", ShadowToast.getTextOfLatestToast());
		assertEquals("关注", text(detail, R.id.topic_detail_care_txt));
		// After confirmation the server flag is back to "0" for the same account.
		assertEquals("0", focused(me, tid));

		// following one's own topic is refused
		AppDriver.clickText(list.getWindow().getDecorView(), "插花");
		// The list opened at the start is still the origin, so following it now gives the detail
		// of the test user's own topic.
		Activity mine = AppDriver.follow(list, 1500);
		mine.findViewById(R.id.topic_detail_care_btn).performClick();
		AppDriver.follow(mine, 1000);
		assertEquals("不能关注自己的圈子", ShadowToast.getTextOfLatestToast());
		// After the refusal toast the label must still read as not followed.
		assertEquals("关注", text(mine, R.id.topic_detail_care_txt));
	}

	/**
	 * Asks the detail endpoint as the given account and returns data.topic.my.isFocused as a
	 * string, which the test compares with "1" and "0".
	 */
	private static String focused(Account me, String tid) throws Exception {
		return AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/detail.json", "auth", me.getAuth(), "id", tid)
				.getJSONObject("data").getJSONObject("topic").getJSONObject("my").getString("isFocused");
	}

	/**
	 * Current text of a TextView by id; the cast throws if the id names another kind of view.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
