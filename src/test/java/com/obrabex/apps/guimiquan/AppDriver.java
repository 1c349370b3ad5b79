package com.obrabex.apps.guimiquan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Runs the app as Android would: the launcher intent, then each activity that is started. */
public class AppDriver {

	/** Starts the stand-in server, then WelcomeActivity from the launcher intent, and follows
	 * each started activity until none follows for quietMs; returns the last one. */
	public static Activity launch(long quietMs) throws Exception {
		// The server is started before the launcher intent is built, so calls the first screen
		// makes during setup find it running.
		StubServer.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity current = start(launcher);
		return follow(current, quietMs);
	}

	/** Builds and shows the activity that an intent names. */
	public static Activity start(Intent intent) throws Exception {
		// Only intents that name a component can be started; one without a component fails here,
		// which is why follow skips those.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume and makes it visible, as a
		// launch would.
		org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		// The controller is kept so close can drive the later lifecycle; only close removes an
		// entry.
		CONTROLLERS.put(c.get(), c);
		return c.get();
	}

	private static final Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> CONTROLLERS =
			new HashMap<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>>();

	/** Leaves an activity started here as Android does when it finishes: pause, stop, destroy. */
	public static void close(Activity activity) {
		activity.finish();
		// finish() comes first, so isFinishing() is true while it pauses. An activity not started
		// through start, or closed twice, has no controller here and fails with a null error.
		CONTROLLERS.remove(activity).pause().stop().destroy();
	}

	/** Idles the main looper while the app's threads work, starting each activity it asks for,
	 * until nothing new happens for quietMs. */
	public static Activity follow(Activity current, long quietMs) throws Exception {
		// The quiet window restarts with each new activity, so a chain of screens is followed to
		// its end. A screen asked for more than quietMs after the last one is missed.
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < quietMs) {
			// Runs what the app's threads posted to the main thread; the real-time sleep below
			// gives those threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// getNextStartedActivity removes the intent from the queue, so an intent without a
			// component is dropped here and does not restart the quiet window.
			if (next != null && next.getComponent() != null) {
				current = start(next);
				quietSince = System.currentTimeMillis();
			} else {
				Thread.sleep(50);
			}
		}
		return current;
	}

	/** Lets ms of the app's clock pass (the main looper's delayed tasks run), then follows. */
	public static Activity later(Activity current, long ms) throws Exception {
		// Moves the main looper's clock forward with no real wait; follow then gives background
		// threads one real second.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		return follow(current, 1000);
	}

	/** Sends a call to the stand-in server as the app does (a form POST) and returns its answer;
	 * keysAndValues alternate: "auth", auth, "id", id... */
	public static JSONObject post(String url, String... keysAndValues) throws Exception {
		StubServer.start();
		Map<String, String> params = new HashMap<String, String>();
		// A trailing key without a value is dropped; a repeated key keeps its last value.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(NetUtil.httpPost(url, params, 1));
	}

	/** Registers a user on the stand-in server with a phone code, as the app's register steps do;
	 * returns the server's answer (userid, auth, pauth). */
	public static JSONObject register(String phone, String nickname) throws Exception {
		StubServer.start();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// This call has the server issue a code for the phone, and its answer is ignored. codeFor
		// can only read that code afterwards. The same map still carries the phone into the second
		// call.
		NetUtil.httpPost(ServerCfg.HOST_GMS + "/v2/captcha/phone_register.json", params, 1);
		params.put("code", StubServer.codeFor(phone));
		params.put("password", "secret1");
		params.put("nickname", nickname);
		return new JSONObject(NetUtil.httpPost(ServerCfg.HOST_GMS + "/v1/account/phone_register.json", params, 1));
	}

	/** Registers a user and keeps the account on the device, as a finished login does. */
	public static Account logIn(String phone, String nickname) throws Exception {
		JSONObject user = register(phone, nickname);
		Account account = new Account(user.getString("userid"), user.getString("auth"), user.getString("pauth"), 1);
		// Must come before launch, so the start finds a logged-in account.
		AccountKeeper.saveAccount(RuntimeEnvironment.getApplication(), account);
		return account;
	}

	/** Taps the list row under root that shows text, as the list's item click. */
	public static void clickRow(View root, String text) {
		List<View> found = new ArrayList<View>();
		findText(root, text, found);
		if (found.isEmpty()) {
			throw new AssertionError("no visible \"" + text + "\" in " + visibleTexts(root));
		}
		View row = found.get(0);
		// Climbs to the row that is a direct child of the list. Text outside any AdapterView ends
		// in a cast or null error, not an AssertionError.
		while (!(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
		// performItemClick goes through the list's own item-click path, so its OnItemClickListener
		// gets the position and id it would get from a real tap.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Taps the visible view under root that shows text: clicks it or its nearest parent with a click listener. */
	public static void clickText(View root, String text) {
		List<View> found = new ArrayList<View>();
		findText(root, text, found);
		if (found.isEmpty()) {
			throw new AssertionError("no visible \"" + text + "\" in " + visibleTexts(root));
		}
		// With repeated texts, the first in depth-first layout order wins.
		View v = found.get(0);
		// If no ancestor has a listener, the topmost view is clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static void findText(View view, String text, List<View> found) {
		// Only the view's own visibility is checked: a VISIBLE view scrolled out of sight still
		// matches.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// An exact match after trimming; a null text becomes "null" and so matches only that word.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findText(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	/** Hands a finished activity's result to the activity that started it for a result, as Android does. */
	public static void returnResult(Activity finished, Activity caller) {
		// The caller's shadow matches the finished activity's intent to the request code it
		// recorded at startActivityForResult, so that intent must be the very one the caller
		// started.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Drags a finger down the view (a pull-to-refresh list) from its top and lets go. */
	public static void pullDown(View view) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Coordinates are relative to the view. There are 30 moves, y = 25..605 in steps of 20,
		// and event time grows with y. That makes a 600 px drag released at t+700.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 25; y <= 605; y += 20) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, x, 605, 0));
	}

	/** Drags a finger up the view (a pull-to-refresh list at its end) and lets go. */
	public static void pullUp(View view) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 605, 0));
		// The mirror of pullDown: 30 moves from y 585 up to 5, at times t+20..t+600, released at
		// t+700.
		for (int y = 585; y >= 5; y -= 20) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 605 - y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** Holds a finger on the visible view under root that shows text past the tap and long-press
	 * timeouts (on the app's clock), then lifts it. */
	public static void longPress(View root, String text) {
		List<View> found = new ArrayList<View>();
		findText(root, text, found);
		int[] at = new int[2];
		// No empty check: a missing text fails here with an index error.
		found.get(0).getLocationInWindow(at);
		float x = at[0] + found.get(0).getWidth() / 2f, y = at[1] + found.get(0).getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// Sent to the root view, so the point is in window coordinates.
		root.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// The long press is detected by a delayed main-looper task, so the clock must pass both
		// timeouts before the up event is sent.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getTapTimeout()
				+ android.view.ViewConfiguration.getLongPressTimeout() + 100));
		root.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(),
				android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The texts of the visible text views of a screen, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are left out and kept texts are trimmed.
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
