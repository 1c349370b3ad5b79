/*
 * Configures the stat library's reporting before use. Debug builds report each event instantly
 * with debug logging and no automatic exception capture. Release builds send reports at app launch
 * and turn on Java and native crash capture. In both cases the device's stat id is then read and
 * logged.
 */
package com.obrabex.apps.guimiquan.sdk;

import android.app.Activity;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.obrabex.libs.common.util.SwitchLogger;

public class MTASdk {

    public static void init(Activity activity, boolean isDebug) {
        SwitchLogger.d("MTASdk", "MTASdk.init()");

        if (isDebug) {
            StatConfig.setDebugEnable(true);
            StatConfig.setAutoExceptionCaught(false);
            StatConfig.setEnableSmartReporting(false);
            StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);

        } else {
            StatConfig.setDebugEnable(false);
            StatConfig.setAutoExceptionCaught(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
            StatConfig.initNativeCrashReport(activity, null);
        }

        String mid = StatConfig.getMid(activity);
        SwitchLogger.e("MTASdk", "StatConfig.getMid == " + mid);
    }
}
