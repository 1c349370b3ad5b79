/*
 * Keeps the signed-in user's group list as a process-wide singleton. The list is stored in a
 * persisted DeadList and mirrored in a map keyed by group id for lookups. getFromNetWork fetches
 * the full list and copies fresh data into any entity objects already cached. It then replaces the
 * list contents, calls solidify and rebuilds the map. synRealTimeDataIfNeed runs at most once per
 * five minutes and patches only icon and punish status on groups already cached. Removals notify
 * registered GroupCallback listeners, and cleanUp or clear drop the singleton so the next
 * getInstance builds a new one from the current account.
 */
package com.obrabex.apps.guimiquan.mine.group;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineGroupModel{
	private static final String LOG_TAG = MineGroupModel.class.getSimpleName();

	private static final String URL_MY_GROUP = ServerCfg.HOST + "/mobi/v6/group/my_group_list.json"; 
	private static final String URL_SYN_REAL_TIME_DATA = ServerCfg.HOST + "/mobi/v6/group/my_group_info_sync.json"; 

	/**
	 * Created lazily in getInstance and reset to null by cleanUp or clear.
	 */
	private static MineGroupModel _mineGroupModel;
	/**
	 * Ordered list of groups, with the map below holding the same entity objects by id; add,
	 * remove and refresh each update both so they stay in step.
	 */
	private DeadList<MineGroupEntity> _myGroupDeadList;
	private Map<String, MineGroupEntity> _myGroupMap;
	private Context _context;	
	private String _uid;
	private String _auth;
	private String _pauth;
	
	/**
	 * Starts at 0, so the first sync call always passes the interval check.
	 */
	private long _lastSynTime;//最后读取实时数据的时间
	/**
	 * 5 * 60 * 1000 = 300000 ms between real-time syncs.
	 */
	private static final long INTERNAL_SYN_TIME = 5 * 60 * 1000;//5分钟读取一次
	private static final String NAME_CACHE = "mine_group";	//缓存名称
	private static final int NUM_MAX_CACHE = 200;	//缓存最大数量
	
	private List<GroupCallback> _groupCallback = new ArrayList<GroupCallback>();
	
	/**
	 * Partial update from the sync endpoint; only icon and punishStatus are written onto existing
	 * entities, keyed by id.
	 */
	private static class RealTimeData {
		public String id;
		public String Icon;
		public int punishStatus;
	}
	
	/**
	 * synchronized so concurrent first calls build one instance; uid, auth and pauth are captured
	 * once here, so a different account is only seen after cleanUp or clear.
	 */
	public static synchronized MineGroupModel getInstance(Context context){
		if(_mineGroupModel == null){
			LoginBusiness loginAccount = new LoginBusiness(context);
			loginAccount.isLogon();
			Account accout = loginAccount.getAccount();
			_mineGroupModel = new MineGroupModel(context, accout.getUid(), accout.getAuth(), accout.getPauth());
		}
	
		return _mineGroupModel;
	}
	
	private MineGroupModel(Context context, String uid, String auth, String pauth){
		_context = context;
		_uid = uid;
		_auth = auth;
		_pauth = pauth;
		// Both hooks are empty, so adding to or removing from the list triggers no extra work.
		DeadList.DeadListCallback<MineGroupEntity> listener = new DeadList.DeadListCallback<MineGroupEntity>(){

			@Override
			public void onAdd(MineGroupEntity element) {
				
			}

			@Override
			public void onRemove(MineGroupEntity element) {
				
			}		
			
		};
		_myGroupDeadList = new DeadList<MineGroupEntity>(_context, NAME_CACHE, NUM_MAX_CACHE, listener);	
		_myGroupMap = new HashMap<String, MineGroupEntity>();
		// Seeds the map from the cached list so getGroupInfo and contain answer before any network
		// fetch completes.
		refreshMapData(_myGroupDeadList.getList());//设置缓存
		SwitchLogger.d(LOG_TAG, "new instance with uid=" + uid);
	}
	
	//从缓存中获取数据
	public List<MineGroupEntity> getFromCache(){
		// Returns a new list so callers can reorder or trim it without touching the cache; the
		// entity objects inside are still shared.
		return new ArrayList<MineGroupEntity>(_myGroupDeadList.getList());
	}
	
	//从网络获取数据
	public void getFromNetWork(final Callback callback){
		// Uses the auth values captured at construction, whereas synRealTimeDataIfNeed reads them
		// from the account on each call.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("auth", _auth);
		paramsMap.put("pauth", _pauth);
		HttpRequestHelper.Callback httpCallback = new HttpRequestHelper.Callback(){

			@Override
			public Object doParse(JSONObject jObj) throws JSONException {
		    	// Each of id, name, icon, memberNum, masterId, setting and punishStatus is read
		    	// with get*, which throws JSONException when absent; only joinCheck and visual
		    	// fall back to 0.
		    	JSONArray data = jObj.getJSONArray("data");
		    	List<MineGroupEntity> groupList = new ArrayList<MineGroupEntity>();
		    	for(int i = 0; i < data.length(); ++i){
		    		JSONObject jsonGroup = data.getJSONObject(i);
		    		String groupId = jsonGroup.getString("id");
		    		String groupName = jsonGroup.getString("name");
		    		String iconUrl = jsonGroup.getString("icon");
		    		int memberNum = jsonGroup.getInt("memberNum");
		    		String ownerId = jsonGroup.getString("masterId");
		    		int isJoinCheck = jsonGroup.optInt("joinCheck", 0);//如果joinCheck字段缺省时，则使默认值为0
		    		int isVisible = jsonGroup.optInt("visual", 0);//如果visible字段缺省时，则使默认值为0
		    		int isMessageRemide = jsonGroup.getJSONObject("setting").getInt("messageRemindSwitch");
		    		int isCallRecieve = jsonGroup.getJSONObject("setting").getInt("callSwitch");
		    		int punishStatus = jsonGroup.getInt("punishStatus");
		    		MineGroupEntity groupEntity = createEntity(groupId, groupName, iconUrl,	memberNum, ownerId, isJoinCheck, isMessageRemide, isCallRecieve, isVisible, punishStatus);
		    		//需要注意，如果已经存在，请不要直接覆盖到myGroupMap中去，不然会出问题
		    		MineGroupEntity currentEntity = _myGroupMap.get(groupEntity.getGroupId());
		    		// Existing objects are updated in place so anything already holding them, for
		    		// example from getGroupInfo, sees the new values.
		    		if(currentEntity != null){//存在
		    			refreshEntity(currentEntity, groupEntity);
		    			groupList.add(currentEntity);
		    		}
		    		else{//不存在
			    		groupList.add(groupEntity);
		    		}
		    	}
		    	
				return groupList;
			}

			@Override
			public void onSuccess(Object obj) {
				List<MineGroupEntity> groupList = (List<MineGroupEntity>)obj;
				// The cache is refreshed before the caller's onSucc runs, so the callback can read
				// the model and see the new data.
				MineGroupModel.this.refreshGroupData(groupList);
				if(null != callback){
					callback.onSucc(groupList);
				}
			}

			@Override
			public void onError(int iRet) {
				if(null != callback){
					callback.onFail(iRet);
				}
			}
			
		};
		HttpRequestHelper httpHelper = new HttpRequestHelper(_context, httpCallback);
		httpHelper.startGetting(URL_MY_GROUP, paramsMap);
	}
	
	private MineGroupEntity createEntity(String groupId, String groupName, String iconUrl,
			int memberNum, String ownerId, int isJoinCheck, int isMessageRemide, int isCallRecieve, int isVisible, int punishStatus){
		// MineGroupEntity's constructor takes memberNum before iconUrl; each flag is true only for
		// the value 1, and the owner flag is true when masterId equals the uid captured at
		// construction.
		MineGroupEntity group = new MineGroupEntity(groupId, groupName, memberNum, iconUrl, ownerId, punishStatus,
				ownerId.equals(_uid), isJoinCheck == 1, isMessageRemide == 1, isCallRecieve == 1, isVisible == 1);
		
		return group;
	}
	
	/*
	 * 根据id来获取group信息
	 */
	public synchronized MineGroupEntity getGroupInfo(String groupId){
		// Returns null once clear or cleanUp has dropped the map, as well as for unknown ids.
		return (_myGroupMap == null) ? null : _myGroupMap.get(groupId); 
	}
	
	/**
	 * A duplicate id is ignored; a new group goes to the front of the list and into the map.
	 */
	public void addGroupEntity(MineGroupEntity entity){
		if(_myGroupMap.containsKey(entity.getGroupId())){
			SwitchLogger.d(LOG_TAG, "addGroupEntity which has contain");
			return;
		}
		_myGroupDeadList.getList().add(0, entity);
		_myGroupMap.put(entity.getGroupId(), entity);
	}
	
	public void addGroupCallback(GroupCallback callback){
		// Null and already registered listeners are ignored, so each listener is called once per
		// removal.
		if(callback == null || _groupCallback.contains(callback)){
			return;
		}
		
		_groupCallback.add(callback);
	}
	
	private void dispatchGroupRemove(String groupId){
		for(int i = 0; i < _groupCallback.size(); ++i){
			_groupCallback.get(i).onRemove(groupId);
		}
	}
	
	/*
	 * 删除group
	 */
	public void removeGroupEntity(String groupId){
		if(_myGroupMap != null){
			// Removes the found object from both the map and the list; listeners hear only of
			// groups that were cached.
			MineGroupEntity group = _myGroupMap.get(groupId);
			if(group == null){
				SwitchLogger.w(LOG_TAG, "removeGroupEntity which is not contain");
				return;
			}
			_myGroupMap.remove(group.getGroupId());
			_myGroupDeadList.remove(group);
			
			dispatchGroupRemove(groupId);
		}
	}
	
	public boolean contain(String groupId){
		return (_myGroupMap == null) ? false : _myGroupMap.containsKey(groupId);
	}
	
	/**
	 * Keeps the stored list by calling solidify before dropping references, whereas clear calls
	 * destroy on it instead.
	 */
	public static void cleanUp(){
		SwitchLogger.d(LOG_TAG, "clean up with mineGroupModel = " + _mineGroupModel);
		if(null != _mineGroupModel){
			_mineGroupModel._myGroupDeadList.solidify();
			
			_mineGroupModel._myGroupDeadList = null;
			_mineGroupModel._myGroupMap = null;
			_mineGroupModel = null;
		}
	}
	
	public void clear(){
		SwitchLogger.d(LOG_TAG, "clear with mineGroupModel = " + _mineGroupModel);
		// Resets this instance's list and map as well as the static singleton.
		if(_mineGroupModel != null){
			_myGroupDeadList.destroy();
			
			_myGroupDeadList = null;
			_myGroupMap = null;
			_mineGroupModel = null;
		}
	}
	
	public interface Callback {
		void onSucc(List<MineGroupEntity> groupList);
		void onFail(int iRet);
	}
	
	public interface GroupCallback{
		void onRemove(String id);//小组被移除后回调
	}
	
	//刷新小组的数据(针对同一id的小组，数据拷贝)
	private void refreshEntity(MineGroupEntity currentEntity, MineGroupEntity newEntity){
		// A mismatched id is only logged, and the current entity is left unchanged.
		if(!currentEntity.getGroupId().equals(newEntity.getGroupId())){
			SwitchLogger.e(LOG_TAG, "refreshEntity with groupId equal fail");
			return;
		}
		
		currentEntity.copyEntityData(newEntity);
	}
	
	//对小组信息的调整
	//读取小组信息时，不能将原有已经存在的元素覆盖掉，而是需要复制其内容，实现类似浅拷贝效果
	private void refreshGroupData(List<MineGroupEntity> list){
		if(list == null){
			return;
		}
		
		// After clear or cleanUp the list is null, so a network response arriving late is dropped.
		if(_myGroupDeadList == null){
			SwitchLogger.w(LOG_TAG, "refreshGroupData with _myGroupDeadList null");
			return;
		}
		//组合数据
		List<MineGroupEntity> mineGroupList = _myGroupDeadList.getList();
		// The DeadList's own list object is kept and its contents replaced in server order; groups
		// missing from the response disappear without any GroupCallback call.
		mineGroupList.clear();
		mineGroupList.addAll(list);
		
		_myGroupDeadList.solidify();
		//组合Map
		refreshMapData(list);	
	}
	
	//刷新map中的数据，不刷新底层deadlist
	private synchronized void refreshMapData(List<MineGroupEntity> list){
		_myGroupMap.clear();
		for(int i = 0; i < list.size(); ++i){
			MineGroupEntity group = list.get(i);
			_myGroupMap.put(group.getGroupId(), group);
		}
	}
	
	private void refreshGroupDataWithRealTimeData(List<RealTimeData> realTimeDatas){
		if(_myGroupDeadList == null){
			SwitchLogger.w(LOG_TAG, "refreshGroupDataWithRealTimeData with _myGroupDeadList null");
			return;
		}
		
		for(int i = 0, length = realTimeDatas.size(); i < length; ++i){
			RealTimeData realTimeData = realTimeDatas.get(i);
			// Ids not already cached are skipped; this sync never adds groups.
			if(contain(realTimeData.id)){
				MineGroupEntity groupEntity = _myGroupMap.get(realTimeData.id);
				groupEntity.setIconUrl(realTimeData.Icon);
				groupEntity.setPunishStatus(realTimeData.punishStatus);
			}
		}
	}
	
	@Override
	public void finalize(){
		// Calls solidify on the list if it was not already dropped by clear or cleanUp.
		if(_myGroupDeadList != null){
			_myGroupDeadList.solidify();
		}
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void synRealTimeDataIfNeed() {
		LoginBusiness loginBusiness = new LoginBusiness(_context);
		// Login is checked on every call, and auth and pauth are read fresh from the account
		// below.
		if(!loginBusiness.isLogon()) {
			SwitchLogger.e(LOG_TAG, "synRealTimeData no login");
			return;
		}
		
		long current = System.currentTimeMillis();
		// Example: last sync at 1000000 ms and a call at 1200000 gives 200000 < 300000, so it is
		// skipped; a call at 1300000 gives 300000 and proceeds.
		if(current - _lastSynTime < INTERNAL_SYN_TIME) {
			SwitchLogger.d(LOG_TAG, "do not synRealTimeData with last=" + _lastSynTime + ",current=" + current);
			return;
		}
		
		SwitchLogger.d(LOG_TAG, "synRealTimeData");
		// The time is stored before the request, so a failed request still holds off the next sync
		// for five minutes.
		_lastSynTime = current;

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("auth", loginBusiness.getAccount().getAuth());
		paramsMap.put("pauth", loginBusiness.getAccount().getPauth());
		
		NHttpRequestHelper.Callback<List<RealTimeData>> httpCallback = new NHttpRequestHelper.Callback<List<RealTimeData>>(){
			@Override
			public List<RealTimeData> doParse(JSONObject jObj)
					throws JSONException {
		    	JSONArray data = jObj.getJSONArray("data");
		    	List<RealTimeData> list = new ArrayList<RealTimeData>();
		    	for(int i=0;i<data.length();++i) {
		    		JSONObject obj = (JSONObject)data.get(i);
		    		RealTimeData temp = new RealTimeData();
		    		temp.id = obj.getString("id");
		    		temp.Icon = obj.getString("icon");
		    		temp.punishStatus = obj.getInt("punishStatus");
		    		list.add(temp);
		    	}
				return list;
			}

			@Override
			public void onSuccess(List<RealTimeData> obj) {
				refreshGroupDataWithRealTimeData(obj);
			}

			@Override
			public void onError(int ret, JSONObject jObj) {
				// Failures are only logged; cached data stays as it was.
				SwitchLogger.e(LOG_TAG, "synRealTimeData ret=" + ret);
			}
		};
		NHttpRequestHelper<List<RealTimeData>> httpHelper = new NHttpRequestHelper<List<RealTimeData>>(_context, httpCallback);
		httpHelper.startGetting(URL_SYN_REAL_TIME_DATA, paramsMap);
	}
	
}
