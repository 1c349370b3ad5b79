/*
 * Base for building server requests. isReady copies the current account's auth and pauth into
 * protected fields and then reports whether the network is connected. The private example shows
 * the required order: call isReady, report NOT_READY to the callback if it fails, otherwise issue
 * a GET with the fresh tokens.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class BaseDataMaker {
    public static final int NOT_READY = -1;
    public static final String HOST = ServerCfg.HOST;

    protected String auth = "";
    protected String pauth = "";

    private void example(Context context, HttpRequestHelper.Callback listener) {
        // isReady must run first, since it is what refreshes auth and pauth for the parameters
        // below.
        if (!isReady(context)) {
            if (null != listener) {
                listener.onError(NOT_READY);
            }
            return ;
        }

        String url = HOST + "/mobi/v2/stream/threads_digest.json";

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("si", "");

        HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
        postHelper.startGetting(url, params);
    }

    public boolean isReady(Context context) {
        // A null context returns false and leaves the stored tokens unchanged.
        if (null == context) {
            return false;
        }

        LoginBusiness loginBusiness = new LoginBusiness(context);
        auth = loginBusiness.getAccount().getAuth();
        pauth = loginBusiness.getAccount().getPauth();

        return NetUtil.isConnected(context);
    }

    public static String getUID(Context context) {
        LoginBusiness loginBusiness = new LoginBusiness(context);
        return loginBusiness.getAccount().getUid();
    }

    public static void showConnectedErrorTip(Context context) {
        // Nothing is shown for a null context. With a live network the tip_connect_failed text is
        // shown, otherwise tip_connect_disable.
        if (null != context) {
            if (NetUtil.isConnected(context)) {
                Tip.show(context, R.string.tip_connect_failed);
            } else {
                Tip.show(context, R.string.tip_connect_disable);
            }
        }
    }
}
