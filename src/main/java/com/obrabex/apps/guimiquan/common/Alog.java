/*
 * Sends debug, error and warning text to SwitchLogger under one fixed tag, with a second tag for
 * connection messages. Parse-error warnings and scroll messages pass only when their static flags
 * are set: the first on, the second off.
 */
package com.obrabex.apps.guimiquan.common;

import com.obrabex.libs.common.util.SwitchLogger;

public class Alog {
    private static boolean isShowParseTip = true;
    private static boolean isShowScrollTip = false;

    public static void log(String msg) {
        SwitchLogger.d("Jordan", msg);
    }

    public static void loge(String msg) {
        SwitchLogger.e("Jordan", msg);
    }

    public static void logParseError(String msg) {
        if (isShowParseTip) {
            SwitchLogger.w("Jordan", msg);
        }
    }

    public static void logScroll(String msg) {
        if (isShowScrollTip) {
            SwitchLogger.d("Jordan", msg);
        }
    }

    public static void logConnect(String msg) {
        SwitchLogger.d("connect", msg);
    }
}
