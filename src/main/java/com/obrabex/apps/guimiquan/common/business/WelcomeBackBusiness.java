/*
 * Tracks, per logged-in user id, whether the welcome-back message has already been sent. The flag
 * is a boolean in private SharedPreferences, stored under the key prefix plus "_" plus the uid. A
 * single lazily created instance serves all callers, and welcomeBack consults the flag before
 * doing anything.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeBackBusiness {
	private static final String PREFS_NAME = "common.business.WelcomeBackBusiness";
	private static final String PREFS_KEY_SENT = "welcome_back_msg_sent";
	
	private static final String URL_WELCOME_BACK = ServerCfg.HOST + "/mobi/v1/user/welcome_back.json";
	
	private static WelcomeBackBusiness _instance = null;
	
	/**
	 * Created on the first call and reused afterwards. The constructor is private, so this is the
	 * only way to obtain an instance.
	 */
	public static WelcomeBackBusiness instance() {
		if (_instance == null) {
			_instance = new WelcomeBackBusiness();
		}
		return _instance;
	}
	
	private WelcomeBackBusiness() {
	}

	/**
	 * Uses the same file name on every call, so all users share one preferences file, each with
	 * its own key inside it.
	 */
	private SharedPreferences getPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs;
	}
	
	/**
	 * The key is the prefix, an underscore and the uid; for example, uid 1001 reads
	 * "welcome_back_msg_sent_1001". A uid with no entry yet reads false.
	 */
	private boolean isSent(Context context, String logonUid) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(PREFS_KEY_SENT + "_" + logonUid, false);
	}
	
	@Deprecated
	private void sendMsg(final Context context, final String logonUid) {
		LoginBusiness loginBusiness = new LoginBusiness(context);
		Account account = loginBusiness.getAccount();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", account.getAuth());
		params.put("pauth", account.getPauth());
		
		new HttpRequestHelper(context, new HttpRequestHelper.Callback() {
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}
			
			@Override
			public void onSuccess(Object response) {
				// Writes the same per-user key that isSent reads, and only after the request
				// reports success.
				SharedPreferences prefs = getPrefs(context);
				prefs.edit().putBoolean(PREFS_KEY_SENT + "_" + logonUid, true).commit();
			}
			
			@Override
			public void onError(int ret) {
			}
		}).startGetting(URL_WELCOME_BACK, params);
	}
	
	/**
	 * Returns straight away when isSent reports true for logonUid.
	 */
	public void welcomeBack(final Context context, final String logonUid) {
		if (isSent(context, logonUid)) {
			return;
		}
	}
}
