/*
 * Removes every notification the app has posted, by getting the system NotificationManager from
 * the given Context and cancelling them all; no state is kept.
 */
package com.obrabex.apps.guimiquan.push;

import android.app.NotificationManager;
import android.content.Context;

public class PushUtil {

    /**
     * Removes every notification this app has posted.
     */
    public static void clearAllNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
