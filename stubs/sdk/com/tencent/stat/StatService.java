// Stand-in for Tencent MTA analytics' StatService: no report is sent, calls are only logged.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

/**
 * Here the context only names the caller in the log text, while the MTA SDK uses it to queue and
 * send reports.
 */
public class StatService {

    private static final String TAG = "StatService";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        StringBuilder builder = new StringBuilder("event ").append(eventId);
        for (String arg : args) {
            builder.append(' ').append(arg);
        }
        Log.d(TAG, builder.toString());
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.d(TAG, "kv event " + eventId + " " + properties);
    }
}
