/*
 * Writes a plain post in a single test. The newest-posts list is reached by starting MainActivity
 * with the extras of a push link. A text that is too short must be refused with the post_content
 * toast. A longer text opens its detail screen with the score toast, and then appears in a newly
 * started list.
 */
package com.obrabex.apps.guimiquan.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.guimishuo.GmsNewActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Writing a post from the newest posts: a too-short text is refused; a good one is created (and
 * earns its score), opens in the detail and comes back in the list. */
@RunWith(RobolectricTestRunner.class)
public class PostWriteTest {

	@Test
	public void writesAPlainPost() throws Exception {
		// The account is logged in before launch so the app starts signed in.
		AppDriver.logIn("13800400001", "小写");
		Activity main = AppDriver.launch(2500);
		Activity list = AppDriver.follow(AppDriver.start(new Intent(main, MainActivity.class)
				.putExtra("from", "push").putExtra("link", "gmq://new_thread")), 1500);
		assertEquals(GmsNewActivity.class, list.getClass());

		list.findViewById(R.id.common_activity_new_title_btn_menu).performClick();
		Activity write = AppDriver.follow(list, 1000);
		assertEquals(PostIndexActivity.class, write.getClass());
		EditText text = (EditText) write.findViewById(R.id.posts_add_editText);
		// Two characters are below the length the screen accepts, so submitting shows the
		// post_content toast and stays on the screen.
		text.setText("短短");
		write.findViewById(R.id.posts_title_btn_submit).performClick();
		assertEquals(write.getString(R.string.post_content), ShadowToast.getTextOfLatestToast());

		text.setText("今天天气真好，出去走走吧");
		write.findViewById(R.id.posts_title_btn_submit).performClick();
		// Waits up to 2000 ms for the post to be created and its detail screen to open.
		Activity detail = AppDriver.follow(write, 2000);
		assertEquals(GmsDetailActivity.class, detail.getClass());
		assertTrue(AppDriver.visibleTexts(detail.getWindow().getDecorView()).contains("今天天气真好，出去走走吧"));
		// A successful post earns 10 points, shown as the latest toast.
		assertEquals("发帖成功，获得10积分！", ShadowToast.getTextOfLatestToast());

		// A newly started list must load the new post from the server.
		Activity again = AppDriver.follow(AppDriver.start(new Intent(main, GmsNewActivity.class)), 1500);
		assertTrue(AppDriver.visibleTexts(again.getWindow().getDecorView()).contains("今天天气真好，出去走走吧"));
	}
}
