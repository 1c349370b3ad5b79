/*
 * Sends the label and recommended-topic requests for the sign-up flow through HttpRequestHelper
 * and turns the responses into caller callbacks. Each public request first calls
 * initLoginBusiness, which refreshes the shared auth, pauth and cityCode fields. If the device is
 * offline or not logged in, the request fails with code 1 without contacting the server. The city
 * code comes from the device location, read from the last known fix or requested asynchronously,
 * and is looked up in hometown.json through a shared GetAddressUtil. Recommended topics are parsed
 * from the response's data array into RecommendTopicEntity objects.
 */
package com.obrabex.apps.guimiquan.login.label;

import android.app.Activity;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.GetAddressUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelModel {

	/**
	 * A single shared instance, created on the first getInstance call, so auth, pauth and cityCode
	 * are shared by all callers.
	 */
	private static LabelModel labelModel = null;
	/**
	 * Created by the first initLoginBusiness call with that call's activity; getCityCode relies on
	 * it already existing.
	 */
	private static GetAddressUtil getAddressUtil = null;
	
	private final String LOG_TAG = "LabelModel";
	
	private String auth = null;
	private String pauth = null;
	private String cityCode = null;
	
	private final String user_add_label_url = ServerCfg.HOST_GMS + "/v1/my/labels_add.json";
	private final String recommend_topic_url = ServerCfg.HOST_GMS + "/v1/recommend/topic_freshman.json";
	private final String bulk_focus_url = ServerCfg.HOST_GMS + "/v1/topic/bulk_focus.json";
	
	public static LabelModel getInstance() {
		if (labelModel == null) {
			labelModel = new LabelModel();
		}
		return labelModel;
	}

	/**
	 * Fetches recommended topics for the current city, and isNextBatch adds next=1 to ask for
	 * another batch. cityCode is taken as it stands when the request is built, so a location
	 * result that arrives later only affects later calls.
	 */
	public void recommendTopicList(
			Activity activity,
			boolean isNextBatch,
			RecommendTopicListCallback callback
	){
		if (!initLoginBusiness(activity)) {
			if (callback != null) {
				callback.onFailed(1);
			}
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("pauth", pauth);
		params.put("cityCode", cityCode);
		if (isNextBatch) {
			params.put("next", "1");
		}
		HttpRequestHelper helper = new HttpRequestHelper(
				activity,
				new RecommendTopicListHttpCallback(callback)
		);
		helper.startGetting(recommend_topic_url, params);
	}
	
	/**
	 * Sends the "|"-joined label ids. The reply body is not parsed; only success or the error code
	 * is passed on.
	 */
	public void userAddLabels(
			Activity activity,
			String labels,
			BaseCallback callback
	){
		if (!initLoginBusiness(activity)) {
			if (callback != null) {
				callback.onFailed(1);
			}
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("pauth", pauth);
		params.put("labels", labels);
		
		HttpRequestHelper helper = new HttpRequestHelper(
				activity, 
				new BaseHttpCallback(callback)
		);
		helper.startGetting(user_add_label_url, params);
	}

	private class BaseHttpCallback implements HttpRequestHelper.Callback{

		private BaseCallback callback;
		public BaseHttpCallback(BaseCallback callback){
			this.callback = callback;
		}
		@Override
		public void onSuccess(Object response) {
			if (callback != null) {
				callback.onSuccess();
			}
		}

		@Override
		public void onError(int ret) {
			if (callback != null) {
				callback.onFailed(ret);
			}
		}

		@Override
		public Object doParse(JSONObject result) throws JSONException {
			// No body is needed, so the parsed result is always null and onSuccess ignores it.
			return null;
		}
		
	}
	
	public static interface BaseCallback{
		public void onSuccess();
		public void onFailed(int ret);
	}
	
	private class RecommendTopicListHttpCallback implements HttpRequestHelper.Callback{
		
		private RecommendTopicListCallback callback = null;
		
		public RecommendTopicListHttpCallback(
				RecommendTopicListCallback callback
		){
			this.callback = callback;
		}
		
		@Override
		public void onSuccess(Object response) {
			// A null parse result calls neither callback method.
			if (response != null) {
				List<RecommendTopicEntity> list = (List<RecommendTopicEntity>)response;
				if (callback != null) {
					callback.onSuccess(list);
				}
			}
		}

		@Override
		public void onError(int ret) {
			if (callback != null) {
				callback.onFailed(ret);
			}
		}

		@Override
		public Object doParse(JSONObject result) throws JSONException {
			return parseList(result);
		}
		
	}

	/**
	 * Builds one entity per element of data: tid, pic and title as strings, plus focuses and
	 * follows from the optional status object, each 0 when status is absent. An empty array yields
	 * an empty list.
	 */
	private List<RecommendTopicEntity> parseList(JSONObject json) throws JSONException{
		List<RecommendTopicEntity> list = new ArrayList<RecommendTopicEntity>();
		JSONArray array = json.getJSONArray("data");
		if (array == null || array.length() < 1) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			
			String tid = JsonParamAnalyze.getString(jsonObject, "tid");
			String img = JsonParamAnalyze.getString(jsonObject, "pic");
			String title = JsonParamAnalyze.getString(jsonObject, "title");
			
			long focusNum = 0;
			long followNum = 0;
			if (jsonObject.has("status")) {
				JSONObject statusObject = jsonObject.getJSONObject("status");
				focusNum = JsonParamAnalyze.getLong(statusObject, "focuses");
				followNum = JsonParamAnalyze.getLong(statusObject, "follows");
			}
			RecommendTopicEntity entity = new RecommendTopicEntity(
					tid, 
					img,
					focusNum,
					followNum,
					title
			);
			list.add(entity);
		}
		return list;
	}
	
	public static interface RecommendTopicListCallback{
		public void onSuccess(List<RecommendTopicEntity> list);
		public void onFailed(int ret);
	}
	
	/**
	 * Returns true only when the network is connected and both auth and pauth are non-empty. When
	 * the global account is null, auth and pauth keep the values from the previous call. Location
	 * lookup starts in every case, even when false is returned.
	 */
	private boolean initLoginBusiness(Activity activity){
		if (getAddressUtil == null) {
			getAddressUtil = new GetAddressUtil(activity, "hometown.json");
		}
		boolean isConnected = NetUtil.isConnected(activity);
		boolean isLogin = false;
		Account account = GmqApplication.account;
		if (account != null) {
			auth = account.getAuth();
			pauth = account.getPauth();
		}
		auth = auth == null? "" : auth;
		pauth = pauth == null? "" : pauth;
		if (!auth.equals("") && !pauth.equals("")) {
			isLogin = true;
		}
		initLocation(activity);
		return isConnected && isLogin;
	}
	
	private final void initLocation(final Activity activity){
		LocationManager locationManager = LocationManager.getInstance();
		locationManager.init(activity);
		// With a last known fix the city code is set right away. Otherwise it is set later in
		// onSucc, and nothing changes if locating fails or the activity is finishing by then.
		final VLocation lastLocation = locationManager.getLastLocation();
		if(null != lastLocation){
			String city = lastLocation.getCity();
			getCityCode(city);
		}else{
			LocationManager.CallBack locationCallback = new LocationManager.CallBack(){

				@Override
				public void onSucc(VLocation location) {
					if (activity == null) {
						return;
					}
					if (activity.isFinishing()) {
						return;
					}
					
					String city = location.getCity();
					getCityCode(city);
				}

				@Override
				public void onFail() {
					
				}
				
			};
			
			locationManager.locate(locationCallback);
		}
	}
	
	/**
	 * Stores the code for a city name in cityCode, or an empty string when the name is blank or
	 * the lookup finds nothing. getProvinceList is called before each getCode lookup.
	 */
	private void getCityCode(String city) {
		city = city == null ? "" : city.trim();
		if (city.equals("")) {
			cityCode = "";
		} else {
			getAddressUtil.getProvinceList();
			cityCode = getAddressUtil.getCode(city);
			cityCode = cityCode == null ? "" : cityCode;
			
			SwitchLogger.i(LOG_TAG, "getCityCode city：" + city + "，cityCode：" + cityCode);
		}
	}
}
