/*
 * Launches the app twice against the server's maintenance setting, with the same text both times.
 * With maintenance off, the launch reaches MainActivity and no dialog appears. With it on, a
 * non-cancelable dialog shows the configured text, and its button finishes the main screen.
 */
package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Config;

/** The maintenance notice: only the status call's ret 3 blocks the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

	@Test
	public void onlyRet3ShowsTheBlockingNoticeWithTheConfiguredText() throws Exception {
		String tips = "闺蜜说今晚22点升级，明早再来~";
		// The text is configured without the block, so the text alone must not bring up the
		// notice.
		Config.maintain(false, tips);
		AppDriver.logIn("13800003101", "维护");
		Activity main = AppDriver.launch(2500);
		assertEquals(MainActivity.class, main.getClass());
		assertNull(ShadowDialog.getLatestDialog());

		Config.maintain(true, tips);
		// The second launch runs in the same process, so the latest dialog is the one this start
		// shows.
		main = AppDriver.launch(2500);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertFalse(shadowOf(notice).isCancelable());
		View shown = notice.getWindow().getDecorView();
		assertTrue(AppDriver.visibleTexts(shown).toString(), AppDriver.visibleTexts(shown).contains(tips));
		AppDriver.clickText(shown, "确 定");
		assertTrue(main.isFinishing());
	}
}
