package com.obrabex.apps.guimiquan.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Typing and tapping on the account screens, and waiting for what the app does next. */
class Ui {

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Toasts are cleared first so tip() only sees what this tap caused. Idling then runs the
	 * main-thread work the click posted.
	 */
	static void tap(Activity screen, int id) {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the dialog shown last (a confirm dialog's OK, a bottom list's entry). */
	static void tapInDialog(int id) {
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Follows the app until the screen of the given class is in front (10 s at most). */
	static Activity reach(Activity current, Class<? extends Activity> screen) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!screen.isInstance(current) && System.currentTimeMillis() < end) {
			current = AppDriver.follow(current, 100);
		}
		return current;
	}

	/** Waits until the app shows this tip (10 s at most) and returns the latest tip. */
	static String tip(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The code that the server sent to the phone, once it has sent one (10 s at most). */
	static String codeSentTo(String phone) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (StubServer.codeFor(phone) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return StubServer.codeFor(phone);
	}

	/** Labels chosen and a circle followed (made by another user, registered with otherPhone),
	 * as the first-time setup does, so that logging in leads to the main screen. */
	static void finishSetup(String auth, String pauth, String otherPhone) throws Exception {
		JSONObject other = AppDriver.register(otherPhone, "圈主");
		// The title includes otherPhone, so the circles made by different tests differ.
		String tid = AppDriver.post(ServerCfg.HOST + "/mobi/v5/topic/add.json", "auth", other.getString("auth"),
				"pauth", other.getString("pauth"), "title", "跑步圈" + otherPhone, "content", "一起跑步", "classid", "1")
				.getJSONObject("data").getJSONObject("topic").getString("tid");
		// Two label ids joined by "|".
		AppDriver.post(ServerCfg.HOST_GMS + "/v1/my/labels_add.json", "auth", auth, "pauth", pauth, "labels", "3|7");
		AppDriver.post(ServerCfg.HOST + "/mobi/v3/topic/focus_add.json", "auth", auth, "pauth", pauth, "id", tid);
	}
}
