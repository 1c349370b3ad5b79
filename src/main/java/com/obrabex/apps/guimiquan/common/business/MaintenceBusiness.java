/*
 * Asks the server whether the service is under maintenance and, if so, shows a MaintenceDialog
 * over the given activity. The request runs on a new thread, and its result comes back as a
 * message to a Handler built on the calling thread. That means check must be called from a thread
 * with a Looper, normally the UI thread. Only a reply whose ret field is 3 counts as maintenance.
 * A null reply, unparsable JSON, a missing ret or any other value is treated as normal.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.dialog.MaintenceDialog;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenceBusiness {

    /**检测是否在维护中*/
    

    private static final String URL_CHECK_STATE
        = ServerCfg.HOST+"/mobi/v2/sys/status.json";
    
    private static final String LOG_TAG = MaintenceBusiness.class.getSimpleName();
    
    /**
     * These values serve only as Message.what codes between the worker thread and the handler.
     */
    private static final int STATE_MAINTENCE = 0;
    private static final int STATE_NORMAL = 1;

    public static void check(final Activity activity) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case STATE_MAINTENCE:
                    new MaintenceDialog(activity).show();
                    break;
                default:
                    SwitchLogger.d(LOG_TAG, "in normal state, do nothing");
                    break;
                }
            }
        };
        
        new Thread() {            
            @Override
            public void run() {
                String result = GmqHttpUtil.get(activity, URL_CHECK_STATE, null);
                if(null == result){
                    handler.sendEmptyMessage(STATE_NORMAL);
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int ret = jsonObject.getInt("ret");
                        if(3==ret){
                            handler.sendEmptyMessage(STATE_MAINTENCE);
                        }else{
                            handler.sendEmptyMessage(STATE_NORMAL);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(STATE_NORMAL);
                    }
                }
            }
        }.start();
    }

}
