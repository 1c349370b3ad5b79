package com.obrabex.libs.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Random ids and the one id of this device.
 */
public class IdUtil {

    private static final String PREFS_NAME = "id_util";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * A random UUID as 32 hex digits.
     */
    public static String getUUID() {
        // A UUID has 36 characters. Removing its four hyphens leaves 32 lowercase hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * ANDROID_ID when the system has one, else a random id made once and kept in preferences.
     */
    public static String getDeviceUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID is treated the same as a missing one.
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = getUUID();
            // commit writes synchronously, so the id is stored before it is returned. Clearing the
            // app's data makes a new one.
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }
}
