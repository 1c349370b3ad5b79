/*
 * Drives the main screen through two releases announced by stubserver.Config. The first prompt has
 * no neutral button; once accepted, it downloads the package behind a progress dialog, hands the
 * file to the installer and ends the process. The second prompt offers the neutral button, and
 * after it is tapped a later start shows no new prompt. Both runs use the one logged-in account
 * and the reports Config collects.
 */
package com.obrabex.apps.guimiquan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Config;

/** The upgrade prompt on the main screen: a forced upgrade downloads and installs, an optional one can be put off for the day. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@Test
	public void forcedUpgradeDownloadsAndInstallsOptionalOneCanWaitADay() throws Exception {
		// 300 KiB filled with a repeating byte pattern, so the byte-for-byte compare below catches
		// a truncated or reordered download, not only a missing one.
		byte[] apk = new byte[300 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31);
		}
		Config.release("2.0", "2.0", apk, "1.修复闺蜜群消息提醒", "2.新增经期助手");
		AppDriver.logIn("13800003201", "升级");
		Activity main = AppDriver.later(AppDriver.launch(2500), 1500);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(prompt).getMessage().toString();
		assertTrue(message, message.contains("当前版本: 1.0\n最新版本: 2.0"));
		assertTrue(message, message.contains("1.修复闺蜜群消息提醒\n2.新增经期助手"));
		// A forced prompt hides the neutral button, which leaves only the upgrade choice.
		assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Intent install = null;
		// Polls up to 200 times, about 10 seconds with the 50 ms sleeps. Started intents that are
		// not ACTION_VIEW are taken and dropped, and each miss is followed by a sleep.
		for (int i = 0; i < 200 && install == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install = next;
			} else {
				Thread.sleep(50);
			}
		}
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must hold exactly the bytes that were served.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		// After handing off to the installer, the app kills its own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		List<String> actions = new ArrayList<String>();
		for (Map<String, String> report : Config.reports()) {
			actions.add(report.get("action"));
		}
		assertTrue(actions.toString(), actions.contains("prompt_upgrade_layer") && actions.contains("clk_upgrade_btn"));

		// The second argument drops from 2.0 to 1.0, and this prompt is the optional kind, with a
		// neutral button.
		Config.release("2.1", "1.0", apk, "1.优化启动速度");
		main = AppDriver.later(AppDriver.launch(2500), 1500);
		prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("最新版本: 2.1"));
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());

		// A third start on the same day makes no new dialog, so the latest dialog is still the
		// prompt that was put off.
		AppDriver.later(AppDriver.launch(2500), 1500);
		Dialog latest = ShadowDialog.getLatestDialog();
		assertSame(prompt, latest);
	}
}
