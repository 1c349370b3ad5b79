package com.obrabex.apps.guimiquan.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * Started by a tapped notification with action "android.intent.action.RUN" and the extras "from"
 * (int), "push_msg_type" (int) and "push_msg_link" (String). It reports the tap and opens
 * MainActivity with from="push", the type and the link, which MainActivity then follows; the
 * gesture lock is asked for when it is on.
 */
public class GmqService extends Service {

    private static final String TAG = "GmqService";
    private static final String ACTION_RUN = "android.intent.action.RUN";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action opens nothing; the service still stops below.
        if (intent != null && ACTION_RUN.equals(intent.getAction())) {
            // Missing extras read as 0, and a missing link as null.
            int from = intent.getIntExtra("from", 0);
            int type = intent.getIntExtra("push_msg_type", 0);
            String link = intent.getStringExtra("push_msg_link");
            SwitchLogger.d(TAG, "push clicked, from = " + from + ", type = " + type + ", link = " + link);
            MtaNewCfg.count(this, MtaNewCfg.ID_PUSH_CLICK, PushConfig.getTypeStr(type));

            Intent mainIntent = new Intent(this, MainActivity.class);
            // NEW_TASK: started from a service. CLEAR_TOP: a running MainActivity is recreated
            // with this intent, as it reads its extras only when created.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The from extra changes type here: an int comes in, and the string "push" goes out.
            mainIntent.putExtra("from", "push");
            mainIntent.putExtra("type", type);
            mainIntent.putExtra("link", link);
            // Read at tap time, so a lock turned on after the notification was posted still
            // applies.
            mainIntent.putExtra("show_guesture", GuestureCreateActivity.isOpenGuesture(this));
            startActivity(mainIntent);
        }
        // Stops only if no later start is pending, so a second tap is not cut short.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
