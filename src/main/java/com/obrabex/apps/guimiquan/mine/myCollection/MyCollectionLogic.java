/*
 * Fetches and decodes the signed-in user's collected items. getMyCollection sends a GET to the
 * collect-list endpoint with the account's auth and pauth and an optional paging cursor, and the
 * caller's HttpRequestHelper.Callback gets the response. The caller then passes the JSON root to
 * parseMyCollection. It turns each element of the data array into a MyCollectionEntity that holds
 * one typed payload, chosen by itemType. The three private helpers read the same id, img, title
 * and read fields into different entity classes.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainHeartHoleEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionLogic {
	private Activity activity;
	
	private String MY_COLLECTION_URL = new StringBuilder(String.valueOf(ServerCfg.HOST_GMS)).append("/v1/my/collect_list.json").toString();
	
	public MyCollectionLogic(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Both credentials come from the current account. beforeId is the paging cursor and is sent
	 * only when it is non-null and non-empty, so null or "" leaves the parameter out.
	 */
	public void getMyCollection(String beforeId,HttpRequestHelper.Callback callback){
		HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
		Map<String, String> params = new HashMap<String, String>();
		// A separate LoginBusiness is created for each credential, and getAccount() must return an
		// account here or the call throws.
		params.put("auth", new LoginBusiness(this.activity).getAccount().getAuth());
		params.put("pauth", new LoginBusiness(this.activity).getAccount().getPauth());
		if (beforeId != null && !"".equals(beforeId)) {
			params.put("beforeid", beforeId);
		}
		helper.startGetting(MY_COLLECTION_URL, params);
	}
	
	/**
	 * Returns an empty list when data is empty. A missing data array, a non-object element or a
	 * missing itemType throws JSONException, which fails the whole parse and not just that item.
	 */
	public List<MyCollectionEntity> parseMyCollection(JSONObject root) throws JSONException{
		List<MyCollectionEntity> entities = new ArrayList<MyCollectionEntity>();
		
		JSONArray dataJsonArr = root.getJSONArray("data");
		final int size = dataJsonArr.length();
		for (int i = 0; i < size; i++) {
			MyCollectionEntity entity = new MyCollectionEntity();
			JSONObject jsonObj = dataJsonArr.getJSONObject(i);
			
			// Example: an element with itemType 2 gets only its beauty payload set, and the other
			// three payload setters are never called.
			int itemType = jsonObj.getInt("itemType");
			switch (itemType) {
			case 0:
				entity.setPostEntity(MainParser.parseOneMainPostEntity(jsonObj));
				entities.add(entity);
				break;
			case 1:
				entity.setHeartHoleEntity(pareseOneHeartHoleEntity(jsonObj));
				entities.add(entity);
				break;
			case 2:
				entity.setBeautyEntity(parseOneBeautyEntity(jsonObj));
				entities.add(entity);
				break;
			case 3:
				entity.setHairStyleEntity(parseOneHairStyleEntity(jsonObj));
				entities.add(entity);
				break;
			// Unknown types are skipped, so the result can be shorter than the data array.
			default:
				break;
			}
		}
		return entities;
	}

	/**
	 * This helper and the two below need id, img, title and read to be present; getString throws
	 * JSONException when any of them is missing.
	 */
	private MainHeartHoleEntity pareseOneHeartHoleEntity(JSONObject jsonObj)
			throws JSONException {
		MainHeartHoleEntity heartHoleEntity = new MainHeartHoleEntity();
		heartHoleEntity.setTid(jsonObj.getString("id"));
		heartHoleEntity.setIcon(jsonObj.getString("img"));
		heartHoleEntity.setTitle(jsonObj.getString("title"));
		heartHoleEntity.setReadCount(jsonObj.getString("read"));
		return heartHoleEntity;
	}
	
	private MyCollectionBeautyEntity parseOneBeautyEntity(JSONObject jsonObj) throws JSONException{
		MyCollectionBeautyEntity beautyEntity = new MyCollectionBeautyEntity();
		beautyEntity.setTid(jsonObj.getString("id"));
		beautyEntity.setIcon(jsonObj.getString("img"));
		beautyEntity.setReadCount(jsonObj.getString("read"));
		beautyEntity.setTitle(jsonObj.getString("title"));
		return beautyEntity;
	}
	
	private MyCollectionHairStyleEntity parseOneHairStyleEntity(JSONObject jsonObj) throws JSONException{
		MyCollectionHairStyleEntity hairStyleEntity = new MyCollectionHairStyleEntity();
		hairStyleEntity.setId(jsonObj.getString("id"));
		hairStyleEntity.setIcon(jsonObj.getString("img"));
		hairStyleEntity.setReadCount(jsonObj.getString("read"));
		hairStyleEntity.setTitle(jsonObj.getString("title"));
		return hairStyleEntity;
	}
}
