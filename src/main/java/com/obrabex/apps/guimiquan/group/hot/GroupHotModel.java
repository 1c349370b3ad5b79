/*
 * Fetches the recommended-group list from the server and turns the JSON reply into GroupHotEntity
 * objects. hotGroupRequest refreshes the account credentials and city, then issues a GET whose
 * reply HttpRequestHelper passes to GroupHotRequestCallback. Its doParse stores the reply's track
 * and builds the list, and onSuccess or onError forwards to the caller's GroupHotCallback. auth,
 * pauth and city are instance fields shared across calls, so a model reused by one screen keeps
 * the last known city.
 */
package com.obrabex.apps.guimiquan.group.hot;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupHotModel {

	private final String groupHotUrl = ServerCfg.HOST + "/mobi/v6/group/hot.json";
	private String auth = null;
	private String pauth = null;
	private String city = null;
	
	/**
	 * synchronized keeps concurrent calls on the same model from interleaving their writes to
	 * auth, pauth and city.
	 */
	public synchronized void hotGroupRequest(final Activity activity, String trackValue, GroupHotCallback callback) {
		// Credentials and location are read before connectivity is checked, so they are refreshed
		// even when offline.
		if(initLoginBusiness(activity)) {
			Map<String, String> params = new HashMap<String, String>();
			// Null values become empty strings so every parameter is always sent.
			city = city == null ? "" : city;
			trackValue = trackValue == null ? "" : trackValue;
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("city", city);
			params.put("track", trackValue);
			HttpRequestHelper postHelper = new HttpRequestHelper(activity, new GroupHotRequestCallback(callback));
			postHelper.startGetting(groupHotUrl, params);
		} else {
		    if (callback != null) {
		        // no network connection
		        callback.onFail(1);
		    }
		}
	}
	
	private boolean initLoginBusiness(Activity activity) {
		LoginBusiness loginBusiness = new LoginBusiness(activity);
		Account account = loginBusiness.getAccount();
		auth = account.getAuth();
		pauth = account.getPauth();
		auth = auth == null ? "" : auth;
		pauth = pauth == null ? "" : pauth;
		initLocation(activity);
		return NetUtil.isConnected(activity);
	}
	
	private final void initLocation(final Activity activity) {
		LocationManager locationManager = LocationManager.getInstance();
		locationManager.init(activity);
		// A cached location gives the city at once. Otherwise an async lookup starts, and the
		// request uses whatever city the field holds when its parameters are built.
		VLocation vLocation = locationManager.getLastLocation();
		if (vLocation != null) {
			city = vLocation.getCity();
		}else {
			locationManager.locate(new LocationManager.CallBack() {
				
				@Override
				public void onSucc(VLocation vLocation) {
					// The city is updated only while the activity is still alive.
					if (activity != null && !activity.isFinishing())
						city = vLocation.getCity();
				}
				
				@Override
				public void onFail() {
				
				}
			});
		}
	}
	
	private class GroupHotRequestCallback implements HttpRequestHelper.Callback{
		
		private GroupHotCallback callback = null;
		/**
		 * Filled by doParse and read by onSuccess; it stays the empty string until a reply is
		 * parsed.
		 */
		private String track = "";
		
		public GroupHotRequestCallback(GroupHotCallback callback) {
			this.callback = callback;
		}
		
		@Override
		public void onSuccess(Object obj) {
			if (callback != null) {
				// obj is the list doParse returned, so the cast matches parseGroupHot's return
				// type.
				callback.onSuccess(track, (List<GroupHotEntity>)obj);
			}

		}

		@Override
		public void onError(int apiRet) {
			if (callback != null) {
				callback.onFail(apiRet);
			}
		}

		@Override
		public Object doParse(JSONObject jsonObject) throws JSONException {
			track = JsonParamAnalyze.getString(jsonObject, "track");
			return parseGroupHot(jsonObject);
		}
		
		
	}
	
	private List<GroupHotEntity> parseGroupHot(JSONObject jsonObject) throws JSONException {
		List<GroupHotEntity> hotEntities = new ArrayList<GroupHotEntity>();
		// getJSONArray throws JSONException when "data" is missing or not an array. An empty array
		// yields an empty list, which the activity shows as its empty tip.
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		if(jsonArray != null && jsonArray.length() > 0) {
			GroupHotEntity hotEntity = null;
			int length = jsonArray.length();
			for(int i = 0; i < length; ++i) {
				JSONObject groupObj = jsonArray.getJSONObject(i);
				String groupId = JsonParamAnalyze.getString(groupObj, "id");
				String groupName = JsonParamAnalyze.getString(groupObj, "name");
				String groupIcon = JsonParamAnalyze.getString(groupObj, "icon");
				String groupMember = JsonParamAnalyze.getString(groupObj, "memberNum");
				// The server's temperature value becomes hotLevel, which the adapter maps to a
				// badge.
				int hotLevel = JsonParamAnalyze.getInt(groupObj, "temperature");
				hotEntity = new GroupHotEntity(groupId, groupIcon, groupName, groupMember, hotLevel);
				hotEntities.add(hotEntity);
			}
		}
		return hotEntities;
	}
	
	public interface GroupHotCallback {
		void onSuccess(String track, List<GroupHotEntity> hotEntities);
		void onFail(int apiRet);
	}
	
}
