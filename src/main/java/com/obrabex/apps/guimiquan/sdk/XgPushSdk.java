/*
 * Registers the device for push messages at startup. A logged-in user is registered under their
 * uid, so pushes can be addressed to that account; otherwise the device registers without an
 * account. Every device is also given one shared tag, extended push features are switched on, and
 * the current push token is logged.
 */
package com.obrabex.apps.guimiquan.sdk;

import android.content.Context;

import com.tencent.android.tpush.XGPro;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.SwitchLogger;

public class XgPushSdk {

    private static final String TAG = "XgPushSdk";

    private static final String XG_TAG_ALL = "GMQ_TAG_ALL";

    public static void init(Context context) {
        SwitchLogger.d(TAG, "XgPushSdk.init()");

        LoginBusiness loginBusiness = new LoginBusiness(context);

        XGPushConfig.enableDebug(context, true);

        if (loginBusiness.isLogon()) {
            String uid = loginBusiness.getAccount().getUid();
            XGPushManager.registerPush(context, uid);

        } else {
            XGPushManager.registerPush(context);
        }

        XGPushManager.setTag(context, XG_TAG_ALL);

        XGPro.enableXGPro(context.getApplicationContext(), true);

        String token = XGPushConfig.getToken(context);
        SwitchLogger.e(TAG, "XG Push token = " + token);
    }

}
