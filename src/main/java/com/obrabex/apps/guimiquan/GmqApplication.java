/*
 * Sets up the process once at start: it switches log printing from GmqConst.DEBUG and initialises
 * CustomUEH with a null callback. It also keeps two static slots, mainActivity and account, that
 * any code in the process can read or set. A crash upload method posts a report on a background
 * thread.
 */
package com.obrabex.apps.guimiquan;

import android.app.Application;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.task.CustomUEH;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用程序角色
 *
 */
public class GmqApplication extends Application {
    
    private static final String LOG_TAG = GmqApplication.class.getSimpleName();
    /**
     * 用于通知登录后，重新进入MainActivity
     */
    public static MainActivity mainActivity = null;
    
    /**
     * Static, so the value lives as long as the process and is shared by all code; it stays null
     * until some code sets it.
     */
    public static Account account = null;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        SwitchLogger.setPrintLog(GmqConst.DEBUG); 
        
        CustomUEH.instance().init(getApplicationContext(), null);
    }

    /**
     * Passes each crash text straight on to uploadCrashLog.
     */
    private class Callback implements CustomUEH.Callback {

        @Override
        public void beforeSave(String crash) {
            uploadCrashLog(crash);
        }

    }

    private void uploadCrashLog(final String crash) {

        SwitchLogger.d("GmqApplication", "uploadCrashLog-------");

        // The post runs on its own thread because Android refuses network calls on the main
        // thread. The report carries app version, device model, device id and the crash text.
        new Thread() {
            @Override
            public void run() {
                
                String url = ServerCfg.HOST + "/mobi/v6/crash/crash_report.json";

                Map<String, String> params = new HashMap<String, String>();
                params.put("version", GmqUtil.getVersionName(getApplicationContext()));
                params.put("phone", DeviceInfo.getDeviceModel());
                params.put("deviceid", DeviceInfo.getDeviceId(getApplicationContext()));
                params.put("crash", crash);

                GmqHttpUtil.post(getApplicationContext(), url, params);
            }
            
        }.start();
        
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SwitchLogger.e(LOG_TAG, "onLowMemory()\n 警告：内存不足!");
    }

}
