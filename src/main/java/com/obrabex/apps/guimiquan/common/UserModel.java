/*
 * Caches user profiles in a key-value store (capacity 200, LRU threshold 20) and refreshes them
 * from a batch HTTP endpoint. Cache reads turn stored strings back into UserBaseEntity objects.
 * Network fetches are parsed in the request's doParse, where each user is written to the store
 * with a one-day lifetime before the list reaches the BatchCallback. The single-id getUser with a
 * callback can report twice: once from the cache, then again with the network result. getInstance
 * creates the one shared instance, and destroy closes the store and drops it.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.entity.UserBaseEntity;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.kvDb.KvDb;
import com.obrabex.libs.kvDb.KvDbCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {
	public interface BatchCallback {
		void onSucc(List<UserBaseEntity> userInfos);
		void onFail(int ret);
	}
	
	public interface Callback {
		void onSucc(UserBaseEntity userInfo);
		void onFail(int ret);
	}
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, passed as the entry lifetime on every _kvDb.set in
	 * write.
	 */
	private static final long USER_INFO_CEACH_TIME = 24 * 60 * 60 * 1000;
	private static final String URL_GET_USER_INFO = ServerCfg.HOST + "/mobi/v6/user/info_batch_get.json";
	
	private Context _context;
	/**
	 * Held for the whole parse loop in doParse, so all entries of one response are written as a
	 * group relative to other responses being parsed.
	 */
	private Object _writeLock = new Object();
	private KvDb _kvDb;
	private static UserModel _instance;
	
	private static final String DATA_ID = "id";
	private static final String DATA_ISSELLER = "isSeller";
	private static final String DATA_ICON = "icon";
	private static final String DATA_NICKNAME = "nickname";
	
	private UserModel(Context context) {
		_context = context;

		KvDbCfg kvDbCfg = new KvDbCfg();
		kvDbCfg.setCapacity(200);
		kvDbCfg.setLruThreshold(20);
		_kvDb = new KvDb(_context, "kv_db_user_info", kvDbCfg);
	}
	
	/**
	 * Synchronized so that simultaneous first calls build only one instance. The context given on
	 * the first call is kept, and later contexts are ignored.
	 */
	public static synchronized UserModel getInstance(Context context) {
		if(_instance == null){
			_instance = new UserModel(context);
		}		
		return _instance;
	}

	public UserBaseEntity getUser(String id){
		UserBaseEntity userEntity = read(id);
		return userEntity;
	}
	 
	/**
	 * 从缓存批量读取用户信息.
	 * @param ids
	 * @return
	 */
	public synchronized Map<String, UserBaseEntity> getUser(String[] ids) {
		Map<String, UserBaseEntity> userInfos = new HashMap<String, UserBaseEntity>();
		Map<String, String> mapData = _kvDb.get(ids);
		if(mapData != null && mapData.size() > 0){
			for(int i=0; i<ids.length; ++i){
				String id = ids[i];
				String userInfoString = mapData.get(id);
				if (userInfoString != null) {
					UserBaseEntity userInfo = UserBaseEntity.parseToEntity(userInfoString);
					userInfos.put(id, userInfo);
				}
			}
		}
		return userInfos;
	}
	
	/**
	 * Returns the cached entity at once, which may be null. If it is missing or not a business
	 * user, this starts a refresh with a null callback, so the fetched data only lands in the
	 * store for later reads.
	 */
	public UserBaseEntity getUserAndLoadIfNeed(String id) {
		UserBaseEntity userEntity = read(id);
		if (userEntity == null || !userEntity.isBusiness()) {
			getUser(id, null);
		}		
	
		return userEntity;
	}

	public boolean containUser(String id) {
		UserBaseEntity userEntity = read(id);
		return (userEntity != null);
	}
 
	/**
	 * A cache hit calls onSucc right away, and the network result calls it again later. A network
	 * reply with an empty list only logs, so the callback then gets neither onSucc nor onFail.
	 */
	public void getUser(String id, final Callback callback) {
		UserBaseEntity userEntity = getUser(id);
		if (userEntity != null && callback != null) {
			callback.onSucc(userEntity);
		}		
		
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		this.getUsersFromNetWork(ids, new BatchCallback() {
			
			@Override
			public void onSucc(List<UserBaseEntity> userInfos) {
				if(userInfos.size() <= 0){
					logMsg("getUser return size: 0");
				} else if (callback != null) {
					callback.onSucc(userInfos.get(0)); // 取第一个数据
				}
			}
			
			@Override
			public void onFail(int ret) {
				if (callback != null) {
					callback.onFail(ret);
				}
			}
		});
	}		
	
	/**
	 * 从网络批量获取用户信息
	 */
	public synchronized void getUsersFromNetWork(List<String> ids, final BatchCallback callback) {	
		// A null or empty list returns without calling either callback method.
		if(ids == null || ids.size() <= 0){
			logMsg("getUsersFromNetWork ids null or size 0");
			return;
		}
		
		String idString = getidString(ids);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uids", idString);
		
		logMsg("getUsersFromNetWork ids:" + idString);
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_context, new HttpRequestHelper.Callback(){
			@Override
			public void onSuccess(Object response) {
				// response is the list that doParse returned.
				List<UserBaseEntity> users = (List<UserBaseEntity>)response;
				callback.onSucc(users);				
			}

			@Override
			public void onError(int ret) {
				callback.onFail(ret);
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				JSONArray data_arr = jsonObject.getJSONArray("data");
				List<UserBaseEntity> users = new ArrayList<UserBaseEntity>();
				synchronized (_writeLock) {
					for(int i=0; i<data_arr.length(); ++i){
						JSONObject user = data_arr.getJSONObject(i);
						// Any positive value, such as 1 or 2, marks a seller; 0 or a negative
						// value does not.
						boolean isSeller = ( user.getInt(DATA_ISSELLER) > 0 );
						UserBaseEntity userEntity = new UserBaseEntity(user.getString(DATA_ID),
								user.getString(DATA_NICKNAME), user.getString(DATA_ICON),
								isSeller);
						users.add(userEntity);
						// users gained exactly one element this iteration, so get(i) is the entity
						// just built.
						write(users.get(i));
					}
					return users;
				}
			}		
		});

		httpRequestHelper.startGetting(URL_GET_USER_INFO, params);
	}
	
	/**
	 * 将id列表拼接成逗号分隔的字符串
	 * @param ids
	 * @return
	 */
	private String getidString(List<String> ids) {
		StringBuffer stringBuffer = new StringBuffer();
		for(int i=0; i<ids.size(); ++i){
			if(i != 0){
				stringBuffer.append(",");
			}
			stringBuffer.append(ids.get(i));
		}
		return stringBuffer.toString();
	}

	/**
	 * After this, the next getInstance builds a new model with a freshly opened store.
	 */
	public static void destroy() {
		if(_instance != null){
			if(_instance._kvDb != null){
				_instance._kvDb.close();
			}
			_instance = null;
		}
	}

	/**
	 * An entity whose string form is null is skipped, so its old cached value, if any, stays in
	 * place.
	 */
	private synchronized void write(UserBaseEntity userEntity) {
		if(userEntity != null){
			String userSting = UserBaseEntity.parseToString(userEntity);
			if(userSting != null){
				_kvDb.set(userEntity.getId(), userSting, USER_INFO_CEACH_TIME);
			}
		}
	}
	
	private synchronized UserBaseEntity read(String id) {		
		String userString = _kvDb.get(id);
		return (userString == null) ? null : UserBaseEntity.parseToEntity(userString);
	}
	
	private void logMsg(String msg){
		SwitchLogger.d("UserModel", msg);
	}
}
