// Stand-in for Tencent XG push's XGPushManager: no push service exists here; registering gives this
// install a token, made from the device and app and kept in preferences; account and tag are logged.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    private static final String TAG = "XGPushManager";

    static final String PREFS_NAME = "xg_push_stand_in";
    static final String KEY_TOKEN = "token";

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Registers this install without an account. */
    public static void registerPush(Context context) {
        Log.d(TAG, "registerPush token=" + obtainToken(context));
    }

    /** Registers this install under the account. */
    public static void registerPush(Context context, String account) {
        Log.d(TAG, "registerPush account=" + account + " token=" + obtainToken(context));
    }

    /** Drops the token; the next registration makes it again. */
    public static void unregisterPush(Context context) {
        getPrefs(context).edit().remove(KEY_TOKEN).commit();
        Log.d(TAG, "unregisterPush");
    }

    public static void setTag(Context context, String tagName) {
        Log.d(TAG, "setTag " + tagName);
    }

    /** The kept token, or a new one made from the device id and the package name. */
    private static String obtainToken(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = androidId + "/" + context.getPackageName();
            // The same device and package always yield this same token, whereas XG's own token
            // comes from its server.
            token = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
