package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.mine.MineInfoEditActivity;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Config;

/** The function-control switches of the configuration centre in front of profile editing (the me tab) and posting (friend trends).
 * Native graphics, so that the dialog's text is measured with real glyphs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureSwitchTest {

	@Test
	public void closedSwitchShowsItsTextAndStopsUnreachableConfigLetsItRun() throws Exception {
		// With the configuration centre unreachable, no switch is known, so both actions must go
		// through.
		Config.reachable(false);
		AppDriver.logIn("13800003301", "开关");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_mine).performClick();
		main = AppDriver.follow(main, 1000);

		main.findViewById(R.id.homeinfo_head_img).performClick();
		// next() waits up to 40 × 50 ms = 2 s for the app's threads.
		assertEquals(MineInfoEditActivity.class.getName(), next().getComponent().getClassName());
		main.findViewById(R.id.fragment_find_layout_friend_trend).performClick();
		// The trends screen is really started, because its menu button is pressed again after the
		// switches close.
		Activity trends = AppDriver.start(next());
		trends.findViewById(R.id.common_activity_new_title_btn_menu).performClick();
		assertEquals(PostIndexActivity.class.getName(), next().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());

		// No restart follows, so the switches are checked at each click.
		Config.reachable(true);
		// The switches share one text: the operator's last.
		Config.close("save_info", true, "该功能维护中，晚点再来哦");
		Config.close("add_thread", true, "系统升级维护中，发帖功能暂停使用，预计今晚十点恢复，给你带来不便敬请谅解");
		main.findViewById(R.id.homeinfo_head_img).performClick();
		// Only the long text wraps past two lines. Native graphics makes the line count real.
		assertTrue(assertClosed().getLineCount() > 2);
		trends.findViewById(R.id.common_activity_new_title_btn_menu).performClick();
		assertClosed();
	}

	/** The action stopped at the switch's dialog, which shows the operator's text whole and only closes. */
	private static TextView assertClosed() throws Exception {
		// Waits the full 2 s to show that no activity was asked for.
		assertNull(next());
		Dialog closed = ShadowDialog.getLatestDialog();
		assertTrue(closed.isShowing());
		View shown = closed.getWindow().getDecorView();
		TextView tip = (TextView) shown.findViewById(R.id.dialog_funciton_control_txt_tips);
		assertEquals("系统升级维护中，发帖功能暂停使用，预计今晚十点恢复，给你带来不便敬请谅解", tip.getText().toString());
		// The laid-out text fits inside the padding, so no line is cut off.
		assertTrue(tip.getLayout().getHeight() <= tip.getHeight() - tip.getTotalPaddingTop() - tip.getTotalPaddingBottom());
		AppDriver.clickText(shown, "我知道了");
		assertFalse(closed.isShowing());
		// Closing the dialog starts nothing either.
		assertNull(next());
		return tip;
	}

	/** The activity the app asks for once its threads have answered, or null. */
	private static Intent next() throws Exception {
		// Returns the first started intent, even one without a component.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}
}
