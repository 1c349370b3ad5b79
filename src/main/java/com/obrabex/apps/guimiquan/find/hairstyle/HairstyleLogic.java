/*
 * Builds the network requests for the hairstyle screens and turns their JSON replies into
 * entities. Each request method creates a fresh HttpRequestHelper with the caller's Callback and
 * starts a GET. The parse methods are meant to run from that Callback's doParse, as
 * HairstyleSetActivity does. addAllByPair then folds a flat item list into left/right pairs for
 * the two-column adapter, and LoginBusiness supplies the auth values for the detail and collect
 * calls.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper.Callback;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HairstyleLogic {
	
	private static final String URL_HOT_STYLE = ServerCfg.HOST + "/mobi/v6/hairstyle/article_list.json";
	private static final String URL_CATEGORY = ServerCfg.HOST + "/mobi/v6/hairstyle/article_category_get.json";
	private static final String URL_DETAIL = ServerCfg.HOST + "/mobi/v6/hairstyle/article_detail.json";
	
	private LoginBusiness loginBusiness;
	private Activity activity;
	
	public HairstyleLogic(Activity activity) {
		this.activity = activity;
		loginBusiness = new LoginBusiness(activity);
	}
	
	
	public void getHotStyle(Callback callback) {
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, callback);
		Map<String, String> params = new HashMap<String, String>();
		
		// The hot list is requested with an empty parameter map.
		httpRequestHelper.startGetting(URL_HOT_STYLE, params);
	}
	
	public void getCategyList(String cate , String beforeid, Callback callback) {
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, callback);
		Map<String, String> params = new HashMap<String, String>();
		params.put("cate", cate);
		// beforeid is sent only when given; a null leaves it out of the request entirely.
		if ( beforeid != null) {
			params.put("beforeid", beforeid);
		}
		
		httpRequestHelper.startGetting(URL_CATEGORY, params);
	}
	
	public void getDetailList(String id, Callback callback) {
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, callback);
		Map<String, String> params = new HashMap<String, String>();
		
		// auth and pauth are added only for a logged-on user, but the detail request goes out
		// either way.
		if ( loginBusiness.isLogon() ) {
			params.put("auth", loginBusiness.getAccount().getAuth());
			params.put("pauth", loginBusiness.getAccount().getPauth());
		}
		params.put("id", id);
		
		httpRequestHelper.startGetting(URL_DETAIL, params);
	}
	
	public List<HairstyleItemEntity> parseList(JSONObject json) throws JSONException {
		List<HairstyleItemEntity> list = new ArrayList<HairstyleItemEntity>();
		
		// Each entry of the data array becomes one item. A missing key in any entry throws
		// JSONException, and no partial list is returned.
		JSONArray array = json.getJSONArray("data");
		int size = array.length();
		for (int i = 0; i < size; i++) {
			JSONObject object = array.getJSONObject(i);
			list.add(parseEntity(object));
		}
		
		return list;
	}
	
	
	private HairstyleItemEntity parseEntity(JSONObject json) throws JSONException {
		HairstyleItemEntity entity = new HairstyleItemEntity();
		
		entity.setId(json.getString("id"));
		entity.setImg(json.getString("img"));
		entity.setTitle(json.getString("title"));
		// The attention field is stored as the hot factor that the adapter shows.
		entity.setHotFactor(json.getString("attention"));
		
		return entity;
	}
	
	public HairstyleDetailEntity parseDetailEntity(JSONObject json) throws JSONException {
		HairstyleDetailEntity entity = new HairstyleDetailEntity();
		
		JSONObject data = json.getJSONObject("data");
		
		entity.setTitle(data.getString("title"));
		entity.setCollectCount(data.getInt("collectCount"));
		entity.setIsCollect(data.getString("iscollect"));
		
		entity.setHeader(parseDetailHeader(data.getJSONObject("header")));
		
		
		List<HairstyleDetailContentEntity> contentList= new ArrayList<HairstyleDetailContentEntity>();
		JSONArray array = data.getJSONArray("content");
		
		// j counts only parts whose type is not 1, so steps run 1, 2, 3 without gaps. For types 1,
		// 2, 1, 2, the second and fourth parts get steps 1 and 2.
		int j = 0; 
		for (int i = 0; i < array.length(); i++) {
			
			HairstyleDetailContentEntity contentEntity = new HairstyleDetailContentEntity();
			
			contentEntity.setType(array.getJSONObject(i).getInt("type"));
			contentEntity.setDetail(array.getJSONObject(i).getString("detail"));
			
			//step 需要 独立计数
			if (contentEntity.getType() == 1) {
				// Type 1 parts carry a ratio and get no step number.
				contentEntity.setRatio(array.getJSONObject(i).getDouble("ratio"));
			} else {
				contentEntity.setStep(++j);
			}
			
			contentList.add(contentEntity);
		}
		
		entity.setContent(contentList);
		
		return entity;
	}
	
	
	private HairDetailHeaderEntity parseDetailHeader(JSONObject json) throws JSONException {
		HairDetailHeaderEntity entity = new HairDetailHeaderEntity();
		
		entity.setDesc(json.getString("desc"));
		entity.setImg(json.getString("img"));
		entity.setRatio(json.getDouble("ratio"));
		
		return entity;
	}
	
	//将原来的列表增量添加，成为一组结构
	public void addAllByPair(List<HairstylePairEntity> oldList, List<HairstyleItemEntity> addList) {
		// A null or empty addList leaves oldList untouched.
		if (addList == null || addList.size() == 0) {
			return;
		}
		
		for (int i = 0 ;  i < addList.size() ; i++) {
			// First, an open right slot on oldList's last pair is filled. If oldList ends with (X,
			// null) and addList is A, B, C, then A goes beside X and the rest become (B, C). With
			// an empty oldList, A, B, C become (A, B) and (C, null).
			if (i == 0 && oldList.size() != 0 && oldList.get(oldList.size() -1).getRight() == null) {
				oldList.get(oldList.size() -1).setRight(addList.get(0));
			} else {
				
				HairstylePairEntity pairEntity = new HairstylePairEntity();
				
				pairEntity.setLeft(addList.get(i));
				if ( i +1 < addList.size()) {
					pairEntity.setRight(addList.get(i +1));
				}
				
				oldList.add(pairEntity);
				
				// Together with the loop's own increment, this skips the item just used as right,
				// so i moves by two for each new pair.
				i = i+1;
			}
		}
	}
	
	public void onCollect(String id ,boolean needCollect,Callback callback) {
		String url;
		
		// needCollect true picks the add endpoint and false the delete endpoint; both take the
		// same parameters.
		if ( needCollect) {
			url = ServerCfg.HOST + "/mobi/v6/hairstyle/article_collect_add.json";
		} else {
			url = ServerCfg.HOST + "/mobi/v6/hairstyle/article_collect_del.json";
		}
		
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, callback);
		Map<String, String> params = new HashMap<String, String>();
		
		// Here auth and pauth are always read from the current account.
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		params.put("id", id);
		
		httpRequestHelper.startGetting(url, params);
	}

}
