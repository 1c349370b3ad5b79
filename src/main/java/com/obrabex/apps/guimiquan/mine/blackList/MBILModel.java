/*
 * Keeps an in-memory set of blacklisted user ids for the current account, backed by a persisted
 * DeadList cache whose name carries the account uid, and refreshed from the server. init must run
 * before any query or sync: it builds the cache and fills the set from it, and cleanUp drops both
 * again. syncIdListFromNetwork posts the request on a background thread, parses the "data" array
 * and hands the list to a Handler. The Handler then replaces the cache contents and rebuilds the
 * set on the thread that started the sync. Unforced syncs are limited to one per 60 seconds, and
 * only one request runs at a time.
 */
package com.obrabex.apps.guimiquan.mine.blackList;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBILModel {
    
    private static final String LOG_TAG = MBILModel.class.getSimpleName();
    
    /**
     * Passed as the cache's maximum size; the cache name below gets the account uid appended, so
     * each account keeps its own list.
     */
    private static final int DEAD_LIST_MAX_SIZE_MBIL = 200;
    private static final String DEAD_LIST_NAME_MBIL = "dead_list_guimiquan_mine_balck_id_list";
    
    private static final int GET_BLACK_ID_LIST_SUCC = 0;
    private static final int GET_BLACK_ID_LIST_FAIL = 1;

    private static MBILModel _instance = null;
    
    /**
     * Milliseconds that must pass between unforced syncs; with the last start at 100000 and now at
     * 130000, the 30000 gap is below 60000, so an unforced call returns.
     */
    private static final long GET_FROM_NETWORK_INTERVAL = 60000;
    private static final String BLACK_ID_LIST_URL = ServerCfg.HOST + "/mobi/v3/blacklist/all.json";

    /**
     * Set while a request is in flight so overlapping syncs return early; init and cleanUp reset
     * it.
     */
    private boolean _gettingFromNetwork = false;
    private long _lastGetTime = 0;
    
    /**
     * In-memory mirror of the cache, rebuilt from it by refillMbilSet; lookups go here rather than
     * to the cache.
     */
    private Set<String> _mbilSet = new HashSet<String>();
    
    private Context _context = null;
    private Account _account = null;
    
    private DeadList<String> _mbilCache = null;

    public static MBILModel instance() {
        if (_instance == null) {
            _instance = new MBILModel();
        }
        return _instance;
    }
    
    private MBILModel() {
        
    }
    
    /**
     * Queries and syncs treat the model as usable only after init has set both context and
     * account, and cleanUp clears them again.
     */
    public synchronized boolean isInited() {
        return (_context != null) && (_account != null);
    }
    
    /**
     * Resetting _lastGetTime to 0 lets the first sync after init pass the interval check;
     * initCache must run before refillMbilSet, which reads the cache.
     */
    public synchronized void init(Context context, Account account) {
        _context = context;
        _account = account;
        _lastGetTime = 0;
        _gettingFromNetwork = false;
        
        initCache();
        refillMbilSet();
    }
    
    public synchronized void cleanUp() {
        _context = null;
        _account = null;
        _lastGetTime = 0;
        _gettingFromNetwork = false;
        
        _mbilSet.clear();
        _mbilCache = null;
    }
    
    /**
     * Needs _mbilCache non-null; duplicate ids in the cached list collapse into one set entry.
     */
    private void refillMbilSet() {
        _mbilSet.clear();
        List<String> mbilList = _mbilCache.getList();
        for ( int i = 0; i < mbilList.size(); ++i ) {
            _mbilSet.add(mbilList.get(i));
        }
    }
    
    private void initCache() {
        DeadList.DeadListCallback<String> callback = new MBILDLCallback();
        _mbilCache = new DeadList<String>(_context, DEAD_LIST_NAME_MBIL + "_" + _account.getUid(), DEAD_LIST_MAX_SIZE_MBIL, callback);
    }
    
    public synchronized boolean inBlackList(String uid) {
        if ( ! isInited() ) {
            return false;
        }
        
        return _mbilSet.contains(uid);
    }
    
    public Set<String> getMbilSet() {
    	return _mbilSet;
    }
    
    /**
     * Add and remove notifications from the cache are ignored; the set is instead rebuilt in full
     * after each reset.
     */
    private class MBILDLCallback implements DeadList.DeadListCallback<String> {

        @Override
        public void onAdd(String element) {}

        @Override
        public void onRemove(String element) {}
    }
    
    
    
    /**
     * A null list leaves the cache untouched; otherwise its contents are replaced wholesale, so
     * ids absent from the server response are dropped.
     */
    private void resetCache(List<String> idList) {
        if ( idList == null || idList.size() < 0 ) {
            return;
        }
        _mbilCache.clear();
        _mbilCache.addAll(idList);
    }
    
    /**
     * Reads the "data" array as strings; a missing or non-array "data" throws JSONException, which
     * the sync thread reports as failure.
     */
    private List<String> parseGetIdListResponse(JSONObject responseJson) throws JSONException {
        List<String> idList = new LinkedList<String>();
        
        JSONArray dataArr = responseJson.getJSONArray("data");
        for ( int i = 0; i < dataArr.length(); ++i ) {
            String id = dataArr.getString(i);
            idList.add(id);
        }
        
        SwitchLogger.d(LOG_TAG, "black id list len from network is " + idList.size());
        
        return idList;
    }
    
    /**
     * Must be called on a thread with a Looper, since the Handler below binds to it and the cache
     * and set are updated there.
     */
    public synchronized void syncIdListFromNetwork(boolean force) {
        if ( ! isInited() ) {
            return;
        }
        
        if ( _gettingFromNetwork ) {
            return;
        }
        
        long now = System.currentTimeMillis();
        // The first call after init always passes because _lastGetTime is 0; force skips only this
        // interval check, not the in-flight check above.
        if ( now - _lastGetTime < GET_FROM_NETWORK_INTERVAL && force == false ) {
            return;
        }
        
        _gettingFromNetwork = true;
        // Stamped when the request starts, so a failed request still holds off unforced retries
        // for the full interval.
        _lastGetTime = now;
        // Captured so the worker posts with the account current at request time and the handler
        // can tell whether init or cleanUp has since replaced it.
        final Account requestAccount = _account;
        final Context requestContext = _context;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A result for a replaced or cleared account is dropped; the flag needs no reset
                // on this path because init and cleanUp already cleared it.
                if ( _account != requestAccount ) {
                    return;
                }
                switch ( msg.what ) {
                case GET_BLACK_ID_LIST_SUCC:
                    if ( _mbilCache == null ) {
                        break;
                    }
                    
                    @SuppressWarnings("unchecked")
                    List<String> idList = (List<String>)msg.obj;
                    resetCache(idList);
                    refillMbilSet();                    
                    
                    break;
                case GET_BLACK_ID_LIST_FAIL:
                    SwitchLogger.e(LOG_TAG, "get mine black id list fail");
                    break;
                default:
                    break;
                }
                
                // Cleared on every outcome for the same account so the next sync is not blocked.
                _gettingFromNetwork = false;
            }
        };
        
        new Thread() {
            @Override
            public void run() {
                if ( requestAccount == null ) {
                    handler.sendEmptyMessage(GET_BLACK_ID_LIST_FAIL);
                    return;
                }
                // Runs once: every path ends in break, which serves as an early exit so exactly
                // one message is sent.
                for ( ; ; ) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("auth", requestAccount.getAuth());
                    params.put("pauth", requestAccount.getPauth());
                    String response = GmqHttpUtil.post(requestContext, BLACK_ID_LIST_URL, params);                    
                    if ( response == null ) {
                        handler.sendEmptyMessage(GET_BLACK_ID_LIST_FAIL);
                        break;
                    }
                    
                    SwitchLogger.d(LOG_TAG, "url=" + BLACK_ID_LIST_URL);
                    SwitchLogger.d(LOG_TAG, "recv response=" + response);
                    
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // A missing "ret" throws and lands in the catch; any nonzero value counts
                        // as failure.
                        int ret = responseJson.getInt("ret");
                        if ( ret != 0 ) {
                            handler.sendEmptyMessage(GET_BLACK_ID_LIST_FAIL);
                            break;
                        }
                        
                        List<String> list = parseGetIdListResponse(responseJson);
                        handler.obtainMessage(GET_BLACK_ID_LIST_SUCC, list).sendToTarget();
                        
                    } catch (JSONException e) {
                        SwitchLogger.e(e);
                        handler.sendEmptyMessage(GET_BLACK_ID_LIST_FAIL);
                        break;
                    }             
                    break;
                }
            }
        }.start();
    }
}
