/*
 * Static pass-throughs to android.util.Log that print only while one shared flag is true; the flag
 * starts false, so every call is a no-op until setPrintLog(true).
 */
package com.obrabex.libs.common.util;

import android.util.Log;

/**
 * android.util.Log behind one switch: nothing is printed unless setPrintLog(true) was called.
 */
public class SwitchLogger {

    private static final String TAG = "SwitchLogger";

    private static boolean _printLog = false;

    public static void setPrintLog(boolean printLog) {
        _printLog = printLog;
    }

    public static boolean isPrintLog() {
        return _printLog;
    }

    public static void d(String tag, String msg) {
        if (_printLog) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (_printLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (_printLog) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (_printLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(Throwable tr) {
        if (_printLog) {
            // Uses this class's own tag and the throwable's text as the message, and attaches its
            // stack trace.
            Log.e(TAG, String.valueOf(tr), tr);
        }
    }
}
