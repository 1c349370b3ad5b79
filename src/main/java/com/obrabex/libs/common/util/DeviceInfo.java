/*
 * Static lookups of device model, SDK level, screen size and density, external storage state, free
 * space and a device id, all read fresh on each call with no state kept. printDeviceInfo gathers
 * most of them into one debug log line.
 */
package com.obrabex.libs.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * Device, screen and external storage facts.
 */
public class DeviceInfo {

    /**
     * Delegates to IdUtil: the system ANDROID_ID when present, otherwise a random id made once and
     * kept in the id_util preferences, so later calls return the same value.
     */
    public static String getDeviceId(Context context) {
        return IdUtil.getDeviceUniqueId(context);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getVersionSDK() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * In pixels, not dp; divide by getDensity for dp, e.g. 1080 px at density 3.0 is 360 dp.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on external storage usable by the app, 0 when it is not mounted.
     */
    public static long getSDCardAvailableSize() {
        if (!isSDCardAvailable()) {
            return 0;
        }
        // getUsableSpace counts the bytes this process can use on that partition.
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static void printDeviceInfo(Context context, String tag) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SwitchLogger.d(tag, "model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT + ", release=" + Build.VERSION.RELEASE
                + ", screen=" + dm.widthPixels + "x" + dm.heightPixels + ", density=" + dm.density
                + ", deviceId=" + getDeviceId(context));
    }
}
