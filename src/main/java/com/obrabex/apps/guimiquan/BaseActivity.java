/*
 * Base activity that reports pause and resume to the StatService analytics library. On each resume
 * it may open the gesture-lock screen.
 */
package com.obrabex.apps.guimiquan;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.tencent.stat.StatService;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;

public class BaseActivity extends FragmentActivity {

    @Override 
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    @Override 
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        
        showGuestureDialog(this);
    }
    
    /**
     * Acts only when a check was flagged as pending. The flag is cleared first, so it fires once:
     * if the gesture screen is already running or the lock is off, nothing opens and the flag is
     * still gone.
     */
    public static void showGuestureDialog(Activity activity) {
        if (GuestureCreateActivity.isNeedShowCheck(activity)) {
            GuestureCreateActivity.clearNeedShowCheck(activity);
            if (GuestureCreateActivity.isRunning) {
                return;
            }
            if (!GuestureCreateActivity.isOpenGuesture(activity)) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(activity, GuestureCreateActivity.class);
            // Type 4 is the same value GMQReceiver passes when it opens the gesture check.
            intent.putExtra("type", 4);
            activity.startActivity(intent);
        }
    }
    
}
