/*
 * Fetches the latest upgrade configuration from the server and turns it into an UpgradeCfg holding
 * version bounds, the download URL, release notes and which login methods are enabled.
 * getUpgradeCfg runs the HTTP GET on a new thread and parses the "data" object through
 * parseVersion and parseLoginActived. It posts the result through a Handler made on the calling
 * thread, where GetCfgCallback then runs. A null response, a nonzero "ret" or a JSONException ends
 * in onFail; only a fully parsed object reaches onSucc.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeBusiness {
	private static final String LOG_TAG = UpgradeBusiness.class.getSimpleName();
	
	private static final int GET_CFG_SUCC = 0;
	private static final int GET_CFG_FAIL = 1;
	
	private static final String GET_UPGRADE_CFG_URL = ServerCfg.HOST_GMS + "/v1/config/latest.json";
	
	/**
	 * Parsed result: the version fields plus a map from each login method key to whether it is
	 * enabled.
	 */
	public static class UpgradeCfg {
		public Version version;
		public Map<String, Boolean> loginActived;
	}
	
	public static class Version {
		/**
		 * lowest and highest come from the JSON keys "lowest" and "ver". detail is the
		 * release-note list joined into one HTML-style string.
		 */
		public String lowest;
		public String highest;
		public String apkUrl;
		public String detail;
	}
	
	public interface GetCfgCallback {
		public void onSucc(UpgradeCfg upgradeCfg);
		/**
		 * errorCode is the server's nonzero ret, or -1 when there is no response or it cannot be
		 * parsed as JSON.
		 */
		public void onFail(int errorCode);
	}
	
	private Context _context;
	
	public UpgradeBusiness(Context context) {
		_context = context;
	}
	
	public void getUpgradeCfg(final GetCfgCallback callback) {
		// Created on the caller's thread, which must have a Looper; onSucc and onFail run there.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case GET_CFG_SUCC:
					callback.onSucc((UpgradeCfg)msg.obj);
					break;
					
				case GET_CFG_FAIL:
					callback.onFail(msg.arg1);
					break;
				}
			}
		};
		
		new Thread() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "48");
				
				String response = GmqHttpUtil.get(_context, GET_UPGRADE_CFG_URL, params);
				if (null == response) {
					SwitchLogger.d(LOG_TAG, "get upgrade cfg fail, response=null");
					// -1 marks a local failure; arg2 is not read by handleMessage.
					handler.obtainMessage(GET_CFG_FAIL, -1, -1).sendToTarget();
					return;
				}
				
				try {
					JSONObject responseJson = new JSONObject(response);
					int ret = responseJson.getInt("ret");
					if (ret != 0) {
						handler.obtainMessage(GET_CFG_FAIL, ret, -1).sendToTarget();
						return;
					}
					
					// A missing "data", "version" or "login_actived" object, or a missing required
					// key inside them, throws JSONException, which the catch turns into
					// onFail(-1).
					JSONObject jsonData = responseJson.getJSONObject("data");
					UpgradeCfg upgradeCfg = parseUpgradeCfg(jsonData);
					handler.obtainMessage(GET_CFG_SUCC, upgradeCfg).sendToTarget();
				} catch (JSONException e) {
					SwitchLogger.e(e);
					handler.obtainMessage(GET_CFG_FAIL, -1, -1).sendToTarget();
				}
			}
			
		}.start();
	}
	
	/**
	 * Reads both sections from the same "data" object; either one throwing aborts the whole parse.
	 */
	private UpgradeCfg parseUpgradeCfg(JSONObject jsonData) throws JSONException {
		UpgradeCfg cfg = new UpgradeCfg();
		
		cfg.version = parseVersion(jsonData);
		cfg.loginActived= parseLoginActived(jsonData);
		
		return cfg;
	}
	
	/**
	 * "login_actived": {
	 * 		"quick": "1",	// 1-表示启用
	 * 		"qq": "1", 	
	 *  	"gmq": "1",
	 *   	"sina": "1"
	 *  } 
	 */
	private Map<String, Boolean> parseLoginActived(JSONObject jsonData) throws JSONException {
		// Each key's string value is parsed as an int, and only 1 counts as enabled. For example,
		// {"quick":"1","qq":"0"} yields quick=true and qq=false.
		Map<String, Boolean> loginActivedMap = new HashMap<String, Boolean>();
		
		JSONObject loginActivedJson = jsonData.getJSONObject("login_actived");
		Iterator<?> iterator = loginActivedJson.keys();
        while(iterator.hasNext()) {
        	String key = (String) iterator.next();
        	int actived = Integer.parseInt(loginActivedJson.getString(key));
        	if (1 == actived) {
        		loginActivedMap.put(key, new Boolean(true));
        		continue;
        	}
        	
        	loginActivedMap.put(key, new Boolean(false));
        }
        
		return loginActivedMap;
	}
	
	/**
	 * "version": {
	 * 		"lowest":"2.1.7", 
	 * 		"ver":"2.1.9", 
	 * 		"updates":[1.increase..., 2.repair..., 3.new...], 
	 * 		"download":"..."
	 * }
	 */
	private Version parseVersion(JSONObject jsonData) throws JSONException {
		JSONObject versionJson = jsonData.getJSONObject("version");
		Version version = new Version();
		
		version.lowest = versionJson.getString("lowest");
		version.highest = versionJson.getString("ver");
		version.apkUrl = versionJson.getString("download");
		
		JSONArray detailArr = versionJson.getJSONArray("updates");
		String detail = "";
		// Prefixes each entry with "<br>", so ["a","b"] becomes "<br>a<br>b", and an empty array
		// leaves detail empty.
		for(int i = 0; i < detailArr.length(); ++i) {
			detail = detail + "<br>" + detailArr.get(i);
		}
		version.detail = detail;
		
		return version;
	}
}
