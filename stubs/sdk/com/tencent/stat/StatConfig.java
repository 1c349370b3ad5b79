// Stand-in for Tencent MTA analytics' StatConfig: settings are accepted and ignored, as nothing is reported.
package com.tencent.stat;

import android.content.Context;
import android.provider.Settings;

public class StatConfig {

    public static void setDebugEnable(boolean enable) {
    }

    public static void setAutoExceptionCaught(boolean enable) {
    }

    public static void setEnableSmartReporting(boolean enable) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }

    public static void initNativeCrashReport(Context context, String tombstonePath) {
    }

    /** The device id reports would carry: the device's ANDROID_ID. */
    public static String getMid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
