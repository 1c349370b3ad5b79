// Stand-in for Tencent XG push's XGPushConfig: debug switch and the token that registration keeps.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean debug) {
        Log.d("XGPushConfig", "enableDebug " + debug);
    }

    /** The token XGPushManager.registerPush kept, or null before registration. */
    public static String getToken(Context context) {
        return XGPushManager.getPrefs(context).getString(XGPushManager.KEY_TOKEN, null);
    }
}
