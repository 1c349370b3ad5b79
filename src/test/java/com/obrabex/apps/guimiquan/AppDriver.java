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
		StubServer.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity current = start(launcher);
		return follow(current, quietMs);
	}

	/** Builds and shows the activity that an intent names. */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Idles the main looper while the app's threads work, starting each activity it asks for,
	 * until nothing new happens for quietMs. */
	public static Activity follow(Activity current, long quietMs) throws Exception {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < quietMs) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				current = start(next);
				quietSince = System.currentTimeMillis();
			} else {
				Thread.sleep(50);
			}
		}
		return current;
	}

	/** Registers a user on the stand-in server with a phone code, as the app's register steps do;
	 * returns the server's answer (userid, auth, pauth). */
	public static JSONObject register(String phone, String nickname) throws Exception {
		StubServer.start();
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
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
		AccountKeeper.saveAccount(RuntimeEnvironment.getApplication(), account);
		return account;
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
