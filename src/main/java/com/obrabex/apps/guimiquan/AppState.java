/*
 * Stores one integer stage of app progress in a private preferences file. A stage that was never
 * written reads back as STATE_APP_NONE. The STATE_APP_ constants are the values callers pass to
 * put.
 */
package com.obrabex.apps.guimiquan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 软件状态
 */
public class AppState {

    private static final String PREFS_NAME = "com_obrabex_apps_guimiquan_app_state";
    private static final String STATE_APP_KEY = "state_app";
    
    public static final int STATE_APP_NONE = 0;
    public static final int STATE_APP_FIRST_IN = 1; // 第一次启动
    public static final int STATE_APP_AFTER_GUIDE = 2; // 引导页之后
    public static final int STATE_APP_REGISTER_NEW = 3; // 注册账号后
    public static final int STATE_APP_AFTER_CHOOSE_TYPE = 4; // 选择类别后
    
    
    public static int get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields 0 (STATE_APP_NONE), so a fresh install reads as no stage.
        return prefs.getInt(STATE_APP_KEY, STATE_APP_NONE);
    }
    
    public static void put(Context context, int state) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so a following get sees the new value.
        prefs.edit().putInt(STATE_APP_KEY, state).commit();
    }
    
}
