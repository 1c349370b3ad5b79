/*
 * Opens feedback from the Find tab and submits it twice. The first try has only a contact address
 * and gives a toast without sending anything. The second has a message: it posts one feedback to
 * the stub server, shows a thank-you toast and closes the screen.
 */
package com.obrabex.apps.guimiquan.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.GMSFeedbackActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Mine;

/** Feedback from the Find tab: an empty text is refused, a written one reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class MineFeedbackTest {

	@Test
	public void feedbackReachesTheServer() throws Exception {
		AppDriver.logIn("13820000061", "小美");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_find).performClick();
		AppDriver.clickText(main.getWindow().getDecorView(), "反馈");
		Activity feedback = AppDriver.follow(main, 300);
		assertEquals(GMSFeedbackActivity.class, feedback.getClass());

		((EditText) feedback.findViewById(R.id.feedback_contact_input)).setText("meimei@example.com");
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// The empty text is turned down before any request, so the stub server has recorded no
		// feedback.
		assertTrue(Mine.feedbacks().isEmpty());

		((EditText) feedback.findViewById(R.id.feedback_msg_input)).setText("希望能换个主题颜色");
		feedback.findViewById(R.id.feedback_submit).performClick();
		AppDriver.follow(feedback, 500);
		assertEquals("反馈已提交，谢谢！", ShadowToast.getTextOfLatestToast());
		// A successful send finishes the activity.
		assertTrue(feedback.isFinishing());
		assertEquals(1, Mine.feedbacks().size());
		Map<String, String> sent = Mine.feedbacks().get(0);
		assertEquals("希望能换个主题颜色", sent.get("content"));
		assertEquals("meimei@example.com", sent.get("email"));
		// Besides the typed fields, the request carries a client value of 2 and a non-empty screen
		// field.
		assertEquals("2", sent.get("client"));
		assertFalse(sent.get("screen").isEmpty());
	}
}
