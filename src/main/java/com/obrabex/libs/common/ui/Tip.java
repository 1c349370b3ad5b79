/*
 * Shows short toasts through static helpers that share class-wide state. The two show methods drop
 * a repeat of the same text or resource id within three seconds, and they track text and ids
 * separately. showAndCoverIfNeed instead reuses one cached Toast and replaces its text, so a new
 * message covers the old one.
 */
package com.obrabex.libs.common.ui;

import android.content.Context;
import android.widget.Toast;

import com.obrabex.libs.common.util.SwitchLogger;

public class Tip {

    /**
     * In milliseconds: an identical message arriving 2999 ms after the last one is dropped, while
     * one at 3000 ms is shown.
     */
    private static final int SHOW_MSG_INTERVAL  = 3000;

    private static Toast mToast;
    
    private static long     _lastMsgTime        = 0;
    private static String   _lastMsg            = "";
    
    private static long     _lastResIdTime      = 0;
    private static int      _lastResId          = -1;

    public Tip() {

    }
    
    public static void show(Context context, String msg) {
        if (null == msg || null == context) {
            return;
        }
        
        long curr = System.currentTimeMillis();
        if (msg.equals(_lastMsg) && (curr - _lastMsgTime) < SHOW_MSG_INTERVAL) {
            return;
        }
        
        _lastMsgTime = curr;
        _lastMsg = msg;
        
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {

        if (null == context) {
            return;
        }

        long curr = System.currentTimeMillis();
        if ((resId == _lastResId) && (curr - _lastResIdTime) < SHOW_MSG_INTERVAL) {
            return;
        }

        _lastResIdTime  = curr;
        _lastResId      = resId;
        
        try {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            SwitchLogger.e(e);
        }
    }

    public static void showAndCoverIfNeed(Context context, CharSequence text){
        // The Toast is built with the first caller's context and kept in a static field, then
        // reused by all later calls whatever context they pass.
        if(null == mToast ){
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }else{
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void showAndCoverIfNeed(Context context, int resId){
        showAndCoverIfNeed(context, context.getResources().getText(resId));
    }
}
