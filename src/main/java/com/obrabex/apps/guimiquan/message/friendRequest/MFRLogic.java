/*
 * Sends the user's replies to friend requests (accept, ignore and report) and the clear-all
 * request to the server, and keeps the shared MFRModel cache in step when they succeed. accept and
 * ignore each build a Handler on the calling thread and post the form on a new Thread. They turn
 * the JSON "ret" field into onSucc or onFail, which run back on that thread. clearAllMsg and
 * report hand the request to HttpRequestHelper instead. Every request carries the account's auth
 * and pauth; success of ignore, report and clear removes items from the model, while accept leaves
 * the cache as it is.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MFRLogic {
    private final static String LOG_TAG = MFRLogic.class.getSimpleName();
    
    private final static String URL_ACCEPT = ServerCfg.HOST + "/mobi/v3/friend/vali_agree.json";
    private final static String URL_IGNORE = ServerCfg.HOST + "/mobi/v3/friend/vali_ignore.json";
    private final static String URL_REPORT = ServerCfg.HOST + "/mobi/v3/friend/vali_report_user.json";
    private final static String URL_CLEAR = ServerCfg.HOST + "/mobi/v3/friend/vali_cleanup.json";
    
    /**
     * ACCEPT_* and IGNORE_* reuse 0 and 1 without clashing, because each call builds its own
     * Handler that receives only that call's messages.
     */
    private final static int ACCEPT_SUCC    = 0;
    private final static int ACCEPT_FAIL    = 1;
    private final static int IGNORE_SUCC    = 0;
    private final static int IGNORE_FAIL    = 1;
    /**
     * Used by ignore when no response arrives or the body is not JSON with an integer ret; accept
     * passes the literal -1 for the same cases.
     */
    private final static int ERR_UNKNOWN    = -1;
    
    private MFRModel _model         = null;
    private Context _context        = null;
    private LoginBusiness _loginBusiness  = null;
    
    /**
     * Reports the result of one request; on failure errorCode is either the server's nonzero ret
     * or -1 for a missing or unparsable response.
     */
    public interface Callback{
        void onSucc();
        void onFail(int errorCode);
    }
    
    public MFRLogic(Context context, MFRModel model, LoginBusiness loginBusiness){
        _context        = context;
        _model          = model;
        _loginBusiness  = loginBusiness;   
    }

    public MFRModel getModel() {
        return _model;
    }

    /**
     * Must be called on a thread with a Looper, since the no-argument Handler binds to the
     * caller's Looper and the callback runs there. Example: a reply of {"ret":5} gives onFail(5),
     * {"ret":0} gives onSucc, and a null response gives onFail(-1).
     */
    public void accept(final MFRItem item, final Callback callback){
        
        final Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ACCEPT_SUCC:
                        callback.onSucc();
                        break;
                    case ACCEPT_FAIL:
                        callback.onFail(msg.arg1);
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
                params.put("id", item.id);
               
                    String response = GmqHttpUtil.post(_context, URL_ACCEPT, params);
                    // Returning right after posting the failure keeps the code from trying to
                    // parse a null body.
                    if(null == response){
                        handler.obtainMessage(ACCEPT_FAIL, -1, -1).sendToTarget();
                        return;
                    }
                    
                    SwitchLogger.d(LOG_TAG, "url=" + URL_ACCEPT);
                    SwitchLogger.d(LOG_TAG, "recv response=" + response);
                    
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // getInt throws JSONException when ret is missing or not numeric, which
                        // lands in the catch below and reports -1.
                        int ret = responseJson.getInt("ret");
                        if(ret != 0){
                            handler.obtainMessage(ACCEPT_FAIL, ret, -1).sendToTarget();
                        }else{
                            handler.sendEmptyMessage(ACCEPT_SUCC);
                        }
                    } catch (JSONException e) {
                        SwitchLogger.e(e);
                        handler.obtainMessage(ACCEPT_FAIL, -1, -1).sendToTarget();
                    }
                }
        }.start();
    }
    
    /**
     * Same threading rules as accept, plus blacklist is always sent, as "1" or "0". On success the
     * item leaves the model's cache on the Handler's thread before onSucc, so the caller already
     * sees the shorter cache.
     */
    public void ignore(final int position, final MFRItem item, final boolean addToBlackList, final Callback callback){
        
        final Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case IGNORE_SUCC:
                        _model.removeFromCach(item);
                        callback.onSucc();
                        break;
                    case IGNORE_FAIL:
                        callback.onFail(msg.arg1);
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
                params.put("id", item.id);
                if (addToBlackList) {                    
                    params.put("blacklist", "1");
                } else {
                    params.put("blacklist", "0");
                }
               
                    String response = GmqHttpUtil.post(_context, URL_IGNORE, params);
                    if(null == response){
                        handler.obtainMessage(IGNORE_FAIL, ERR_UNKNOWN, -1).sendToTarget();
                        return;
                    }
                    
                    SwitchLogger.d(LOG_TAG, "url=" + URL_IGNORE);
                    SwitchLogger.d(LOG_TAG, "recv response=" + response);
                    
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int ret = responseJson.getInt("ret");
                        if(ret != 0){
                            handler.obtainMessage(IGNORE_FAIL, ret, -1).sendToTarget();
                        }else{
                            handler.sendEmptyMessage(IGNORE_SUCC);
                        }
                    } catch (JSONException e) {
                        SwitchLogger.e(e);
                        handler.obtainMessage(IGNORE_FAIL, ERR_UNKNOWN, -1).sendToTarget();
                    }
                }
        }.start();
    }
    
    /**
     * 清空所有消息
     */
    public void clearAllMsg(final Callback callback){
        // Unlike accept and ignore, this path gets auth and pauth from getPublicParams, which
        // reads a new LoginBusiness instead of _loginBusiness.
        Map<String, String> params = getPublicParams(_context);
        new HttpRequestHelper(_context, new HttpRequestHelper.Callback(){

            @Override
            public void onSuccess(Object response) {
                
                // 清空该会话的最新消息摘要
                TalkModel.instance().updateLatestMsg(
                    "00003", "");
                
                // The conversation summary and the local cache are both cleared before onSucc, so
                // the caller can redraw from an empty model inside the callback.
                _model.removeAllCach();
                
                callback.onSucc();
            }

            @Override
            public void onError(int ret) {
                callback.onFail(ret);
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                // No parsed object is needed because onSuccess never reads its argument.
                return null;
            }
            
        }).startGetting(URL_CLEAR, params);
    }
    
    /**
     * Reports item.userId with the reason entiry.id. On success the item is dropped from the
     * cache, as ignore does, and onError passes the helper's ret straight to onFail.
     */
    public void report(final int position, ReportEntity entiry, final MFRItem item, final Callback callback){
        
        Map<String, String> params = getPublicParams(_context);
        params.put("uid", item.userId);
        params.put("type", entiry.id);
        
        new HttpRequestHelper(_context, new HttpRequestHelper.Callback(){
            
            @Override
            public void onSuccess(Object response){
                _model.removeFromCach(item);
                callback.onSucc();
            }

            @Override
            public void onError(int ret) {
                callback.onFail(ret);
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return null;
            }
        }).startGetting(URL_REPORT, params);
    }
    
    /**
     * Builds a new mutable map on each call, so report can add its own keys without touching any
     * other request's parameters.
     */
    private Map<String, String> getPublicParams(Context context) {
        LoginBusiness loginBusiness = new LoginBusiness(context);
        String auth = loginBusiness.getAccount().getAuth();
        String pauth = loginBusiness.getAccount().getPauth();

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        return params;
    }
    
    
}
