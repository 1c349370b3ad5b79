/*
 * Caches the current account's location-visibility and friend-request-denial privacy flags in
 * SharedPreferences and keeps them in step with the server. One instance, built on the application
 * context, starts fetching both flags as soon as it is created. Callers that need fresh values go
 * through checkAndSyncIfNeed, which queues their callbacks until that fetch ends. Setters send the
 * new flag to the server first and write the local cache only after the request succeeds. The
 * getters read only the cache, so they return false until a fetch or a successful set has stored a
 * value.
 */
package com.obrabex.apps.guimiquan.mine.setting.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyModel {
    /**
     * Key prefixes; the current uid is appended to each, so values for different accounts in the
     * same preferences file use different keys.
     */
    private static final String SETTING_LOC = "location_available";
    private static final String SETTING_FRIENDS_REQUEST = "setting_friends_request";
    /**
     * Error code given to queued callbacks when the fetch reply has no usable data object or lacks
     * one of the two fields.
     */
    private static final int RET_SYNC_NULL = -100;
    private static final String SHARE_PRIVACY_SETTING = "share_privacy_settring";
    private static final String URL_SUBMIT_LOC_AVAI = ServerCfg.HOST + "/mobi/v4/user/set_loc_avai.json";
    private static final String URL_GET_PRIVACY_SETTING = ServerCfg.HOST + "/mobi/v4/user/get_privacy_setting.json";
    private static final String URL_SET_FRIENDS_REQUEST = ServerCfg.HOST + "/mobi/v4/user/set_denial_of_friend_request.json";
    
    private static PrivacyModel _model = null;
    private Context _context = null;
    /**
     * _isSyncIng is true while a fetch is in flight and stops checkAndSyncIfNeed from starting a
     * second one; _hasSync turns true only after a fetch has stored both flags, and then stays
     * true for this instance.
     */
    private boolean _isSyncIng = false;
    private boolean _hasSync = false;
    /**
     * Callbacks waiting for the in-flight fetch; syncSucc or syncFail empties it.
     */
    private List<CallBack> _syncCallbackList = new ArrayList<CallBack>();
    /**
     * Captured once at construction, so a later account change is only seen after destory() and a
     * new getInstance.
     */
    private String _uid = null;
    
    private PrivacyModel(Context context) {
        _context = context;
        LoginBusiness loginBusiness = new LoginBusiness(_context);
        _uid = loginBusiness.getAccount().getUid();
        // Starts the first fetch right away, with no callbacks queued.
        synFromNetWork();
    }
    
    public static synchronized PrivacyModel getInstance(Context context) {
        if(null == _model) {
            // Holds the application context so the singleton does not keep the calling activity
            // alive.
            _model = new PrivacyModel(context.getApplicationContext());
        }
        return _model;
    }
    
    public static void destory() {
        if(null != _model) {
            // Clears the whole preferences file, for every uid, and drops the instance; the next
            // getInstance reads the uid again and refetches.
            _model.getSharedPreferences().edit().clear().commit();
        }
        _model = null;
    }
    
    public boolean getPrivacyLoc() {
        // Returns the cached value (a missing key gives 0, so false) and only then starts a fetch
        // if none has succeeded, so fetched values show up on a later read.
        int locFlag = getSharedPreferences().getInt(SETTING_LOC + _uid, 0);
        boolean locAvai = (0 == locFlag) ? false : true;
        checkAndSyncIfNeed(null);
        return locAvai;
    }
    
    public boolean getDenialFriendsReq(){
    	// Reads the cache only; unlike getPrivacyLoc, it never starts a fetch.
    	int denialFriendsRequest = getSharedPreferences().getInt(SETTING_FRIENDS_REQUEST + _uid, 0);
    	boolean denialFriendReq = (0 != denialFriendsRequest);
    	return denialFriendReq;
    }
    
    /**
     * Sends avai as 1 or 0. The cache is written only in onSuccess, so a failed request leaves the
     * stored flag unchanged. callback must not be null, since both outcomes call it directly.
     */
    void setPrivacyLoc(final boolean isOpen, final CallBack callback) {
        int openFlag = isOpen ? 1 : 0;
        
        Map<String, String> params = getPublicParams();
        params.put("avai", openFlag + "");
        
        new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
            
            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                // The reply body is not needed; success alone confirms the change.
                return null;
            }
            
            @Override
            public void onSuccess(Object response) {
                logMsg("debug", "submit loc privacy succ,setting " + isOpen);
                setPrivacyLoc(isOpen);
                callback.onSuccess();
            }
            
            @Override
            public void onError(int ret) {
                logMsg("debug", "submit loc privacy succ,ret " + ret);
                callback.onError(ret);
            }
        }).startGetting(URL_SUBMIT_LOC_AVAI, params);
        
    }
    
    /**
     * Same pattern as setPrivacyLoc, sending denialOfFriendRequest as 1 or 0 and caching it only
     * on success.
     */
    void setFriendsRequest(final boolean isDenialFriendsReq, final CallBack callback){
    	int denialFlag = isDenialFriendsReq ? 1 : 0;
    	
    	Map<String, String> params = getPublicParams();
    	params.put("denialOfFriendRequest", denialFlag + "");
    	
    	new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				logMsg("debug", "submit setFriendsRequest privacy succ,setting " + isDenialFriendsReq);
				setPrivacyDenialFriendsRequest(isDenialFriendsReq);
				callback.onSuccess();
			}
			
			@Override
			public void onError(int ret) {
				logMsg("debug", "submit setFriendsRequest privacy succ,ret " + ret);
				callback.onError(ret);
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}
		}).startGetting(URL_SET_FRIENDS_REQUEST, params);
    }
    
    private void setPrivacyLoc(boolean isOpenLocal) {
        if(isOpenLocal) {
            setPrivacyLoc(1);
        }
        else {
            setPrivacyLoc(0);
        }
    }
    
    private void setPrivacyDenialFriendsRequest(boolean isDenialFriendReq){
    	if(isDenialFriendReq){
    		setFriendsRequest(1);
    	} else {
    		setFriendsRequest(0);
    	}
    }
    
    /**
     * commit writes synchronously, so the value is stored before the caller's callback runs.
     */
    private synchronized void setPrivacyLoc(int locFlag) {
        logMsg("debug", "set loc privacy,setting " + locFlag);
        getSharedPreferences().edit().putInt(SETTING_LOC + _uid, locFlag).commit();
    }
    
    private void setFriendsRequest(int friendsReq){
    	logMsg("debug", "set friends request privacy,friendsReq " + friendsReq);
    	getSharedPreferences().edit().putInt(SETTING_FRIENDS_REQUEST + _uid, friendsReq).commit();
    }
    
    /**
     * If a fetch has already succeeded, the callback runs at once on the calling thread. Otherwise
     * it is queued, and a fetch starts unless one is already running. Passing null only triggers
     * the fetch.
     */
    public synchronized void checkAndSyncIfNeed(final CallBack callBack) {
        if(_hasSync) {
            if(null != callBack) {
                callBack.onSuccess();
            }
        }
        else {
            // queue the callback until the running or new sync finishes
            if(null != callBack) {
                _syncCallbackList.add(callBack);
            }
            
            if(!_isSyncIng) {
                synFromNetWork();
            }
        }
    }
    
    private void synFromNetWork() {
        if(!_hasSync) {
            // Set before the request is sent, so overlapping calls through checkAndSyncIfNeed only
            // queue.
            _isSyncIng = true;
            new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
                
                @Override
                public Object doParse(JSONObject jsonObject) throws JSONException {
                    // Returns the nested data object, which onSuccess receives as response.
                    JSONObject data = jsonObject.getJSONObject("data");
                    return data;
                }
                
                @Override
                public void onSuccess(Object response) {
                    logMsg("debug", "syn privacy setting succ");
                    
                    if(null == response) {
                        logMsg("debug", "syn privacy setting succ with data null");
                        // _isSyncIng is cleared and _hasSync left false before callbacks are
                        // failed, so the next checkAndSyncIfNeed call starts a new fetch.
                        _isSyncIng = false;
                        syncFail(RET_SYNC_NULL);
                    }
                    else {
                        try {
                            int locFlag = ((JSONObject) response).getInt("locAvai");
                            int denialFriendRequest = ((JSONObject) response).getInt("denialOfFriendRequest");
                            
                            // Both flags are stored before _hasSync is set, so any callback run
                            // afterwards reads the fetched values. If either getInt throws,
                            // neither flag is stored.
                            setPrivacyLoc(locFlag);
                            setFriendsRequest(denialFriendRequest);
                            
                            _hasSync = true;
                            _isSyncIng = false;
                            syncSucc();
                            
                        } catch (JSONException e) {
                            // A reply missing locAvai or denialOfFriendRequest is reported like an
                            // empty one, with RET_SYNC_NULL.
                            _isSyncIng = false;
                            syncFail(RET_SYNC_NULL);
                            e.printStackTrace();
                        }
                    }
                }
                
                @Override
                public void onError(int ret) {
                    logMsg("debug", "syn privacy setting fial,ret " + ret);
                    _isSyncIng = false;
                    syncFail(ret);
                }
            }).startGetting(URL_GET_PRIVACY_SETTING, getPublicParams());
        }
    }
    
    /**
     * Notifies and empties the queue under the same instance lock that checkAndSyncIfNeed takes,
     * so no callback is added while the list is being walked.
     */
    private synchronized void syncSucc() {
        for(int i = 0; i < _syncCallbackList.size(); i++) {
            _syncCallbackList.get(i).onSuccess();
        }
        _syncCallbackList.clear();
    }
    
    private synchronized void syncFail(int ret) {
        for(int i = 0; i < _syncCallbackList.size(); i++) {
            _syncCallbackList.get(i).onError(ret);
        }
        _syncCallbackList.clear();
    }
    
    private SharedPreferences getSharedPreferences() {
        // One preferences file named from the class name plus a constant; separation by account
        // lives in the keys.
        String name = PrivacyModel.class.getName() + SHARE_PRIVACY_SETTING;
        SharedPreferences sharedPreferences = _context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences;
    }
    
    private Map<String, String> getPublicParams() {
        // A new map on each call, so each request can add its own field without touching others.
        // Credentials are read from the login state at call time, not at construction.
        Map<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = new LoginBusiness(_context);
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        
        return params;
    }
    
    private void logMsg(String tag, String msg) {
        SwitchLogger.d(PrivacyModel.class.getSimpleName(), tag + ":" + msg);
    }
    
    /**
     * Result of a sync or a set: onSuccess carries no data, and onError gets the request's error
     * code or RET_SYNC_NULL.
     */
    public interface CallBack {
        public void onSuccess();
        public void onError(int ret);
    }
}
