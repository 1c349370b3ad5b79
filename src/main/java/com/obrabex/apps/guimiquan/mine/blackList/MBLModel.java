/*
 * Keeps the signed-in account's black list in a local DeadList cache and refreshes it from the
 * server. getFromNetwork posts the request on a new thread and sends the outcome to a Handler as a
 * message. That Handler is created with no Looper argument, so it runs on the thread that called
 * getFromNetwork, which must therefore have a Looper. There the entries are written to the cache
 * before the GetCallback is told the result. The _gettingFromNetwork flag allows one fetch at a
 * time; a call made while one is running gets onIgnore at once.
 */
package com.obrabex.apps.guimiquan.mine.blackList;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBLModel {
    private static final String LOG_TAG = MBLModel.class.getSimpleName();
    private static final String BLACK_LIST_URL = ServerCfg.HOST + "/mobi/v3/blacklist/list.json";

    /**
     * The account uid is appended to this name in initCache, so each account gets its own cache;
     * uid "42" gives "dead_list_guimiquan_mine_balck_list_42".
     */
    private static final String DEAD_LIST_NAME_MBL = "dead_list_guimiquan_mine_balck_list";
    private static final int DEAD_LIST_MAX_SIZE = 100;

    /**
     * The worker thread sends these as Message.what, and handleMessage in getFromNetwork switches
     * on them.
     */
    private static final int GET_BLACK_LIST_SUCC = 0;
    private static final int GET_BLACK_LIST_FAIL = 1;

    /**
     * Set before the worker thread starts and cleared only inside the Handler, after the callback
     * has run.
     */
    private boolean _gettingFromNetwork = false;
    
    private Context _context = null;
    private LoginBusiness _loginBusiness = null;
    private DeadList<MBLEntity> _cache = null;
    
    public MBLModel(Context context, LoginBusiness loginBusiness) {
        _context = context;
        _loginBusiness = loginBusiness;
        initCache();
    }
    
    /**
     * The login business must already hold an account here, because its uid is read to name the
     * cache.
     */
    private void initCache() {
        BLDLCallback callback = new BLDLCallback();
        Account account = _loginBusiness.getAccount();
        _cache = new DeadList<MBLEntity>(_context, DEAD_LIST_NAME_MBL + "_" + account.getUid(), DEAD_LIST_MAX_SIZE, callback);
    }
    
    public boolean hasCache() {
        return _cache.size() > 0;
    }
    
    public List<MBLEntity> getFromCache() {
        return _cache.getList();
    }
    
    /**
     * Needs a "data" array of objects that each have userid, username and usericon, and keeps them
     * in server order. A single missing key throws JSONException, and getFromNetwork turns that
     * into a failure for the whole fetch.
     */
    private List<MBLEntity> parseGetListResponse(JSONObject responseJson) throws JSONException {
        List<MBLEntity> itemList = new LinkedList<MBLEntity>();
        MBLEntity item = null;
        
        JSONArray dataArr = responseJson.getJSONArray("data");
        JSONObject d;
        for(int i = 0; i < dataArr.length(); ++i) {
            d = dataArr.getJSONObject(i);
            String uid = d.getString("userid");
            String name = d.getString("username");
            String icon = d.getString("usericon");
            item = new MBLEntity(uid, name, icon);
            itemList.add(item);
        }
        
        SwitchLogger.d(LOG_TAG, "black list msg len from network is " + itemList.size());
        return itemList;
    }
    
    /**
     * A null or empty result leaves the cache as it was, even when needEmpty is true, so a refresh
     * that returns nothing keeps the old entries.
     */
    private void addToCache(List<MBLEntity> itemList, boolean needEmpty) {
        if (null == itemList || itemList.size() <= 0) {
            return;
        }

        if (needEmpty) {
            _cache.clear();
        }
        _cache.addAll(itemList);
    }
    
    /**
     * The index counts in the same order as the list returned by getFromCache.
     */
    public void removeFromCache(int index) {
        SwitchLogger.d(LOG_TAG, "before remove " + index + ", size=" + _cache.size());
        _cache.remove(index);
        SwitchLogger.d(LOG_TAG, "after remove " + index + ", size=" + _cache.size());
    }
    
    public void getFromNetwork(final boolean isOnTop, final String beforeId, int num, final GetCallback callback) {
        if (_gettingFromNetwork) {
            callback.onIgnore();
            return;
        }
        // In the shown code every path of the worker thread sends exactly one message, and that
        // message is what clears this flag again.
        _gettingFromNetwork = true;
        
        final Handler handler = new Handler() {
            @Override
            public void handleMessage (Message msg) {
                switch(msg.what) {
                case MBLModel.GET_BLACK_LIST_SUCC:
                    // msg.obj is the list passed to obtainMessage on the success path below.
                    List<MBLEntity> itemList = (List<MBLEntity>)msg.obj;
                    // A top refresh replaces the cached list. Any other load appends the page to
                    // it.
                    if (isOnTop) {
                        addToCache(itemList, true);
                    }
                    else {
                        addToCache(itemList, false);
                    }
                    // The flag is still set while onSucc and onFail run, so calling getFromNetwork
                    // from inside them only gets onIgnore.
                    callback.onSucc(itemList);
                    _gettingFromNetwork = false;
                    break;
                case MBLModel.GET_BLACK_LIST_FAIL:
                    callback.onFail();
                    _gettingFromNetwork = false;
                    break;
                default:
                    break;
                }
            }
        };
        
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                Account account = _loginBusiness.getAccount();
                params.put("auth", account.getAuth());
                params.put("pauth", account.getPauth());
                // beforeId is sent as the paging marker. The num argument is not put into the
                // request.
                params.put("beforeid", beforeId);
                String response = GmqHttpUtil.post(_context, BLACK_LIST_URL, params);
                // A null response from GmqHttpUtil.post is treated as a failed request.
                if (response == null) {
                    handler.sendEmptyMessage(GET_BLACK_LIST_FAIL);
                    return;
                }
                SwitchLogger.d(LOG_TAG, "url=" + BLACK_LIST_URL);
                SwitchLogger.d(LOG_TAG, "recv response=" + response);
                
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(response);
                    
                    int ret = responseJson.getInt("ret");
                    // Any non-zero ret is reported as a failure without reading "data".
                    if (ret != 0) {
                        handler.sendEmptyMessage(GET_BLACK_LIST_FAIL);
                        return;
                    }
                    List<MBLEntity> list = parseGetListResponse(responseJson);
                    handler.obtainMessage(GET_BLACK_LIST_SUCC, list).sendToTarget();
                }
                catch (JSONException e) {
                    SwitchLogger.e(e);
                    handler.sendEmptyMessage(GET_BLACK_LIST_FAIL);
                    return;
                }
            }
        }.start();
    }
    
    /**
     * onSucc and onFail run on the Handler's thread after the cache has been updated. onIgnore
     * runs synchronously inside getFromNetwork.
     */
    public interface GetCallback {
        public void onSucc(final List<MBLEntity> itemList);
        public void onFail();
        public void onIgnore();
    }
    
    /**
     * Only logs the uid of each element that is added or removed. It does not react to the
     * changes.
     */
    private class BLDLCallback implements DeadList.DeadListCallback<MBLEntity> {
        @Override
        public void onAdd(MBLEntity element) {
            SwitchLogger.d(LOG_TAG, "BLDLCallback.onAdd, element.uid=" + element.uid);
        }

        @Override
        public void onRemove(MBLEntity element) {
            SwitchLogger.d(LOG_TAG, "BLDLCallback.onRemove, element.uid=" + element.uid);
        }
    }
}
