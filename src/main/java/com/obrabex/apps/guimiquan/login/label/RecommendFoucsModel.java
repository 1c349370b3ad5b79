/*
 * Gates two topic requests, adding a focus and deleting one, on network and login state, then
 * hands each as a parameter map to a new HttpRequestHelper via startGetting. isReady must run
 * first in each public method because it fills the auth and pauth fields the parameters are built
 * from. When it returns false, no request is made and the listener, if any, gets onError with
 * NOT_READY.
 */
package com.obrabex.apps.guimiquan.login.label;

import android.content.Context;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class RecommendFoucsModel {
    
    /**
     * Error code passed to Callback.onError when isReady fails, so callers still hear back when no
     * request was sent.
     */
    private static final int NOT_READY = -1;
    
    private static final String HOST = ServerCfg.HOST;
    
    /**
     * Set by isReady and read by the request builders right after it, so they hold whatever the
     * most recent isReady call left.
     */
    private String auth = null;
    private String pauth = null;
    
    /**
     * True only with a non-null context, a live connection and non-empty auth, pauth and uid; a
     * missing network also shows a tip, while a null context fails without one.
     */
    private boolean isReady(Context context) {
        if (null == context) {
            return false;
        }
        boolean isConnect = NetUtil.isConnected(context);
        if (!isConnect) {
            Tip.show(context, R.string.network_not_connected);
            return false;
        }
        Account account = GmqApplication.account;
        String uid = "";
        if (null != account) {
            auth = account.getAuth();
            pauth = account.getPauth();
            uid = account.getUid();
        }
        // Nulls become empty strings so the equals checks below cannot throw and a missing
        // credential counts as logged out.
        auth = null == auth ? "" : auth;
        pauth = null == pauth ? "" : pauth;
        uid = null == uid ? "" : uid;
        boolean isLogin = !auth.equals("") && !pauth.equals("") && !uid.equals("");
        return isConnect && isLogin;
    }
    
    public void showFocus(Context context, String id, HttpRequestHelper.Callback listener){
        if(isReady(context)){
            String url = HOST + "/mobi/v3/topic/focus_add.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("id", id);
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(url, params);
        }else{
            if(null != listener){
                listener.onError(NOT_READY);
            }
        }
    }
    public void cancelFocus(Context context, String id, HttpRequestHelper.Callback listener){
        if(isReady(context)){
            String url = HOST + "/mobi/v3/my/topic_focus_del.json";
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("id", id);
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(url, params);
        }else{
            if(null != listener){
                listener.onError(NOT_READY);
            }
        }
    }
    
}
