package com.obrabex.libs.common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Config objects fetched from URLs and kept in SharedPreferences under their URL.
 */
public class CfgMgr {

    public interface GetCallback {
        /**
         * Turns the response body into the config to keep, or null when it is not valid. Called
         * on the worker thread.
         */
        public JSONObject onResponse(String url, String response);

        /**
         * cfgUpdated tells whether latestCfgJson differs from oldCfgJson (null when there was
         * none). Called on the main thread.
         */
        public void onSucc(String url, boolean cfgUpdated, JSONObject latestCfgJson, JSONObject oldCfgJson);

        /**
         * No response, or onResponse rejected it. Called on the main thread.
         */
        public void onFail(String url);
    }

    private static final String TAG = "CfgMgr";
    private static final String PREFS_NAME = "cfg_mgr";

    private static CfgMgr _instance = null;

    private SharedPreferences _prefs;
    private Handler _handler;

    private CfgMgr(Context context) {
        // Only the preferences and a main-thread handler are kept, not the context.
        _prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        _handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The context matters only on the first call; later ones return the existing instance.
     */
    public static synchronized CfgMgr getInstance(Context context) {
        if (_instance == null) {
            _instance = new CfgMgr(context);
        }
        return _instance;
    }

    /**
     * The stored config of url, or null when none is stored.
     */
    public JSONObject getLocal(String url) {
        // Keys are the URLs themselves, so one entry is kept per URL.
        String text = _prefs.getString(url, null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            SwitchLogger.e(TAG, "bad stored cfg for " + url);
            return null;
        }
    }

    /**
     * Posts to url on a worker thread (its query carries the parameters); a config that
     * onResponse accepts is stored, replacing localCfg, and passed to onSucc.
     */
    public void get(final String url, final JSONObject localCfg, final GetCallback callback) {
        new Thread() {
            @Override
            public void run() {
                String response = NetUtil.httpPost(url, new HashMap<String, String>(), 1);
                // A missing response fails without calling onResponse.
                final JSONObject latest = response == null ? null : callback.onResponse(url, response);
                if (latest == null) {
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(url);
                        }
                    });
                    return;
                }
                // Compared as text, so the same content serialised in another key order counts as
                // updated.
                final boolean updated = localCfg == null || !localCfg.toString().equals(latest.toString());
                // commit writes synchronously on this worker thread before onSucc is posted, so
                // getLocal inside onSucc sees the new config. The config is stored even when
                // unchanged.
                _prefs.edit().putString(url, latest.toString()).commit();
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // oldCfgJson is the localCfg the caller passed in, not a fresh read of the
                        // preferences.
                        callback.onSucc(url, updated, latest, localCfg);
                    }
                });
            }
        }.start();
    }
}
