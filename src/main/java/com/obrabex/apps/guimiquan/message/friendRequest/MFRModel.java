/*
 * Holds the list of incoming friend requests: it fetches pages from the server, parses them into
 * MFRItem objects and stores them in a DeadList cache that MFRLogic also edits. getFromNetwork
 * posts the request on a worker thread and parses the reply there. It then passes the list to a
 * Handler on the calling thread, which updates the cache and calls back, while a flag turns away
 * overlapping fetches. The cache is created in the constructor under a name tied to the logged-in
 * account's uid. getReportCFG separately turns the backend mixed config into ReportEntity choices
 * for the report dialog.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFRModel {
    
    private final static String LOG_TAG = MFRModel.class.getSimpleName();
    
    /**
     * initCache appends the current uid to this base name, so each account gets its own list name.
     */
    private final static String DEAD_LIST_NAME_MFR = "dead_list_guimiquan_message_friendRequest";
    private final static String MFR_URL = ServerCfg.HOST + "/mobi/v6/friend/vali_list.json";
    private final static int DEAD_LIST_MAX_SIZE = 100;
    private final static int GET_MSG_SUCC = 0;
    private final static int GET_MSG_FAIL = 1;
    
    /**
     * True from the start of a fetch until its Handler message is handled; only the calling thread
     * reads or writes it, since the worker never touches it.
     */
    private boolean _gettingFromNetwork = false;
    private Context _context                    = null;
    private LoginBusiness _loginBusiness              = null;
    private DeadList<MFRItem> _cache            = null;
    
    
    public interface GetCallback{
        void onSucc(List<MFRItem> itemList);
        void onFail();
        void onIgnore();
    }
    
    public interface GetReportCFGCallBack {
       void onSucc (List<ReportEntity> reportEntitys);
       void onFail ();
    }
    
    public MFRModel(Context context, LoginBusiness loginBusiness){
        _context        = context;
        _loginBusiness  = loginBusiness;
        
        initCache();
    }
    
    /**
     * Runs from the constructor, so _loginBusiness must already return an account here;
     * DEAD_LIST_MAX_SIZE (100) is passed as the list's size argument.
     */
    private void initCache(){
        DeadList.DeadListCallback<MFRItem> callback = new MFRDeadListCallback();
        Account account = _loginBusiness.getAccount();
        _cache = new DeadList<MFRItem>(_context, DEAD_LIST_NAME_MFR + "_" + account.getUid(), DEAD_LIST_MAX_SIZE, callback);
    }
    
    public boolean hasCache(){
        return (_cache.size() > 0) ? true : false;
    }
    
    public List<MFRItem> getFromCache() {
        return _cache.getList();
    }
    
    /**
     * A missing required key (id, userid, username, msg, usericon, status, isBusiness or level)
     * throws and fails the whole page, while msgType and voiceLength default to 0 through optInt
     * and optLong. status and isBusiness are read as flags where 0 is false and any other value
     * true, so a status of 2 still marks the item accepted.
     */
    private List<MFRItem> parseGetListResponse(final JSONObject responseJson) throws JSONException{
        
        List<MFRItem> itemList = new LinkedList<MFRItem>();
        
        JSONArray dataArr = responseJson.getJSONArray("data");
        for(int i=0; i<dataArr.length(); i++){
            JSONObject d            = dataArr.getJSONObject(i);
            String id               = d.getString("id");
            String userId           = d.getString("userid");
            String name             = d.getString("username");
            String msg              = d.getString("msg");
            String icon             = d.getString("usericon");
            int status              = d.getInt("status");
            boolean accepted        = (status == 0) ? false : true;
            boolean isBusiness      = (0 == d.getInt("isBusiness")) ? false : true;
            int level               = d.getInt("level");
            int requestType         = d.optInt("msgType");
            long voiceLength        = d.optLong("voiceLength");
            MFRItem item = new MFRItem(id, userId, name, msg, icon, accepted, isBusiness, level, requestType, voiceLength);
            itemList.add(item);
        }
        
        SwitchLogger.d(LOG_TAG, "mfr msg len from network is " + itemList.size());
        
        return itemList;
    }
    
    /**
     * A null or empty list leaves the cache untouched even when needEmpty is true, so a top
     * refresh that returns no items keeps the old ones; otherwise the clear comes before addAll,
     * so the new page replaces the old.
     */
    private void addToCache(final List<MFRItem> itemList, boolean needEmpty){
        if(null != itemList && itemList.size() > 0){
            if (needEmpty) {
                _cache.clear();
            }
            _cache.addAll(itemList);
        }
    }
    
    /**
     * Out-of-range indices, including -1, are ignored. The item is changed in place through the
     * list from getList, and solidify is called afterward.
     */
    public void setAcceptedInCache(final int index){
        LinkedList<MFRItem> list = _cache.getList();
        if(index >= 0 && index < list.size()){
            list.get(index).accepted = true;
            _cache.solidify();
        }
    }
    
    public void removeFromCach(final MFRItem item){
        SwitchLogger.d(LOG_TAG, "before remove item: " + item.id + ", size=" + _cache.size());
        _cache.remove(item);
        SwitchLogger.d(LOG_TAG, "after remove item:" + item.id + ", size=" + _cache.size());
    }
    
    public void removeAllCach() {
        _cache.clear();
    }
    
    /**
     * Call on a thread with a Looper: the Handler binds to it, and every cache change and callback
     * runs there. isOnTop true replaces the cache with the reply, false appends to it. A second
     * call before the first finishes gets onIgnore at once. Because the flag is reset only after
     * the callback returns, a fetch started inside onSucc or onFail is ignored too.
     */
    public void getFromNetwork(final boolean isOnTop, final String beforeId, final int num, final GetCallback callback){
        if(_gettingFromNetwork){
            callback.onIgnore();
            return;
        }
        
        _gettingFromNetwork = true;
        
        final Handler handler = new Handler(){
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GET_MSG_SUCC:
                        List<MFRItem> itemList = (List<MFRItem>)msg.obj;
                        if (isOnTop) {
                            addToCache(itemList, true);
                        } else {
                            addToCache(itemList, false);
                        }
                        callback.onSucc(itemList);
                        _gettingFromNetwork = false;
                        break;
                        
                    case GET_MSG_FAIL:
                        callback.onFail();
                        _gettingFromNetwork = false;
                        break;
                        
                    default:
                        break;
                }
            }
        };
        
        new Thread(){
            public void run() {
                
                Map<String, String> params = new HashMap<String, String>();
                Account account = _loginBusiness.getAccount();
                params.put("auth",account.getAuth());
                params.put("pauth", account.getPauth());
                params.put("beforeid", beforeId);
                
                // Only auth, pauth and beforeid go in the form.
                String response = GmqHttpUtil.post(_context, MFR_URL, params);
                if(null == response){
                    handler.sendEmptyMessage(GET_MSG_FAIL);
                    return;
                }
                
                SwitchLogger.d(LOG_TAG, "url=" + MFR_URL);
                SwitchLogger.d(LOG_TAG, "recv response=" + response);
                
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(response);
                    int ret = responseJson.getInt("ret");
                    // A nonzero ret or any parse error ends in onFail with no code, whereas
                    // MFRLogic passes ret on.
                    if(ret != 0){
                        handler.sendEmptyMessage(GET_MSG_FAIL);
                        return;
                    }else{
                        // Parsing runs on the worker thread; only the finished list crosses to the
                        // Handler, through msg.obj.
                        List<MFRItem> list = parseGetListResponse(responseJson);
                        handler.obtainMessage(GET_MSG_SUCC, list).sendToTarget();
                    }
                } catch (JSONException e) {
                    SwitchLogger.e(e);
                    handler.sendEmptyMessage(GET_MSG_FAIL);
                    return;
                }
            }
        }.start();
    }
    
    /**
     * Only logs additions and removals and changes no model state.
     */
    private class MFRDeadListCallback implements DeadList.DeadListCallback<MFRItem>{

        @Override
        public void onAdd(MFRItem element) {
            SwitchLogger.d(LOG_TAG, "MFRDeadListCallback.onAdd, element.id=" + element.id);
        }

        @Override
        public void onRemove(MFRItem element) {
            SwitchLogger.d(LOG_TAG, "MFRDeadListCallback.onRemove, element.id=" + element.id);
        }
    }
    
    /** 获取举报配置 */
    public void getReportCFG (final GetReportCFGCallBack callBack){
        // Each call gets a fresh list, filled inside the callback in the same order as the
        // config's report types.
        final List<ReportEntity> reportEntitys = new ArrayList<ReportEntity>();
        BackendCfgCenter bcf = BackendCfgCenter.getInstance(_context);
        bcf.get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback(){

            @Override
            public void onSucc(int type, IBackendCfg backendCfg) {
                
                // TYPE_CFG_MIX is expected to deliver a BackendCfgMix. Each type and desc pair
                // becomes one ReportEntity, in list order.
                BackendCfgMix bcm = (BackendCfgMix)backendCfg;
                List<BackendCfgMix.ReportUserType> reportTytes = bcm.getReportUserTypeList();
                for(int i = 0; i < reportTytes.size(); i++){
                    BackendCfgMix.ReportUserType reportTyte = reportTytes.get(i);
                    reportEntitys.add(new ReportEntity(reportTyte.type, reportTyte.desc));
                }
                callBack.onSucc(reportEntitys);
            }

            @Override
            public void onFail(int type) {
                callBack.onFail();
            }               
        });
    }
    
}
