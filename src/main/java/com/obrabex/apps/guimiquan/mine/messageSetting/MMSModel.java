/*
 * Keeps two notification switches, one stored under gms and one under period, both in a private
 * SharedPreferences file and on the server, and moves them between the two.
 * syncDisplaySettingFromNetwork reads the server values on a background thread, writes them to the
 * preferences and then reports them. saveDisplaySetting works the other way: it writes the
 * preferences first and then sends the values to the server. Each request carries the account's
 * auth and pauth. Results come back through a Handler created by the caller, so Callback methods
 * run on the caller's Looper thread, such as the main thread.
 */
package com.obrabex.apps.guimiquan.mine.messageSetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MMSModel {
	
	private static final String LOG_TAG = MMSModel.class.getSimpleName();
	
	private static final String GET_SWITCH_URL = ServerCfg.HOST + "/mobi/v2/android/push_switch_get.json";
	private static final String SET_SWITCH_URL = ServerCfg.HOST + "/mobi/v2/android/push_switch_set.json";
	
	private Context _context;
	private SharedPreferences _prefs;
	private LoginBusiness _loginBusiness;
	private Account _account;
	
	public MMSModel(Context context) {
		_context = context;
		_prefs = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		_loginBusiness = new LoginBusiness(_context);
		// The account is captured once here, so every later request uses the auth values that were
		// current when this model was built.
		_account = _loginBusiness.getAccount();
	}
	
	private static final String PREFS_NAME = "com_obrabex_mine_apps_guimiquan_mine_message_setting";
	private static final String PREFS_KEY_GMS = "gms_switch";
	private static final String PREFS_KEY_PERIOD = "period_switch";
	
	/**
	 * commit writes synchronously, so the values are on disk before either caller goes on to
	 * report or to send the request.
	 */
	private void saveDisplayLocal(DisplaySetting setting) {
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putBoolean(PREFS_KEY_GMS, setting.gms);
		editor.putBoolean(PREFS_KEY_PERIOD, setting.period);
		editor.commit();
	}
	
	/**
	 * Before anything has been saved, both switches read as false.
	 */
	public DisplaySetting getDisplayLocal() {
		boolean gms = _prefs.getBoolean(PREFS_KEY_GMS, false);
		boolean period = _prefs.getBoolean(PREFS_KEY_PERIOD, false);
		return new DisplaySetting(gms, period);
	}
	
	public void syncDisplaySettingFromNetwork(final Callback callback) {
		// These message codes are local to this call and only need to match between the worker
		// thread and the Handler below.
		final int GET_SWITCH_SUCC = 0;
		final int GET_SWITCH_FAIL = 1;
		
		// The no-argument Handler binds to the Looper of the calling thread, so the local save and
		// the callback run there, not on the worker thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what) {
				case GET_SWITCH_SUCC:
					saveDisplayLocal((DisplaySetting) msg.obj);
					callback.onComplete((DisplaySetting) msg.obj);
					break;
				case GET_SWITCH_FAIL:
					callback.onError();
					break;
				}
			}
		};
		
		new Thread() {
			
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("auth", _account.getAuth());
				params.put("pauth", _account.getPauth());
				
				String response = GmqHttpUtil.get(_context, GET_SWITCH_URL, params);
				// A null response is reported as an error, the same as a server failure.
				if (null == response) {
					SwitchLogger.e(LOG_TAG, "get message switch, response=null");
					handler.sendEmptyMessage(GET_SWITCH_FAIL);
					return;
				}
				SwitchLogger.d(LOG_TAG, "get message switch, response=" + response);
				try {
					JSONObject jsonResponse = new JSONObject(response);
					int ret = jsonResponse.getInt("ret");
					// Any ret other than 0 is an error, and the stored values are left as they
					// were.
					if (0 != ret) {
						handler.sendEmptyMessage(GET_SWITCH_FAIL);
						return;
					}
					JSONObject jsonData = jsonResponse.getJSONObject("data");
					// The server names the gms switch bbs, while the local field and preference
					// key keep the gms name.
					boolean gms = getBooleanFromData("bbs", jsonData);
					boolean period = getBooleanFromData("period", jsonData);
					DisplaySetting setting = new DisplaySetting(gms, period);
					handler.obtainMessage(GET_SWITCH_SUCC, setting).sendToTarget();
				} catch (JSONException e) {
					SwitchLogger.e(e);
					handler.sendEmptyMessage(GET_SWITCH_FAIL);
				}
			}
		}.start();
	}
	
	/**
	 * Reads the value as a string and parses it, so "1" gives true while "0" or any other integer
	 * gives false. A missing key throws JSONException, which the caller turns into onError.
	 */
	private boolean getBooleanFromData(final String key, final JSONObject data) throws JSONException {
		String valueStr = data.getString(key);
		int valueInt = Integer.parseInt(valueStr);
		return 1 == valueInt;
	}
	
	public void saveDisplaySetting(final DisplaySetting setting, final Callback callback) {
		final int SET_SWITCH_SUCC = 0;
		final int SET_SWITCH_FAIL = 1;
		
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what) {
				case SET_SWITCH_SUCC:
					// The set response is only checked for ret, so success reports the setting
					// that was sent.
					callback.onComplete(setting);
					break;
				case SET_SWITCH_FAIL:
					callback.onError();
					break;
				}
			}
		};
		
		// The local copy is written before the request, so getDisplayLocal returns the new values
		// even if the server call then fails and onError is reported.
		saveDisplayLocal(setting);
		
		new Thread() {
			
			@Override
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("auth", _account.getAuth());
				params.put("pauth", _account.getPauth());
				// Booleans are sent as "1" or "0", the same form that getBooleanFromData reads
				// back.
				params.put("bbs", setting.gms ? "1" : "0");
				params.put("period", setting.period ? "1" : "0");
				
				String response = GmqHttpUtil.get(_context, SET_SWITCH_URL, params);
				if (null == response) {
					SwitchLogger.e(LOG_TAG, "set message switch, response=null");
					handler.sendEmptyMessage(SET_SWITCH_FAIL);
					return;
				}
				SwitchLogger.d(LOG_TAG, "set message switch, response=" + response);
				
				try {
					JSONObject jsonResponse = new JSONObject(response);
					int ret = jsonResponse.getInt("ret");
					if (0 == ret) {
						handler.sendEmptyMessage(SET_SWITCH_SUCC);
					}else {
						handler.sendEmptyMessage(SET_SWITCH_FAIL);
					}
				} catch (JSONException e) {
					SwitchLogger.e(e);
					handler.sendEmptyMessage(SET_SWITCH_FAIL);
				}
			}
		}.start();
	}
	
	/**
	 * Holds the two switches; the no-argument constructor turns both off, matching the preference
	 * defaults.
	 */
	public static class DisplaySetting {
		public boolean gms;
		public boolean period;
		public DisplaySetting() {
			gms = false;
			period = false;
		}
		public DisplaySetting(final boolean gms, final boolean period) {
			this.gms = gms;
			this.period = period;
		}
	}
	
	/**
	 * Receives the result of a sync or save call on the caller's thread.
	 */
	public interface Callback {
		public void onComplete(final DisplaySetting setting);
		public void onError();
	}
}
