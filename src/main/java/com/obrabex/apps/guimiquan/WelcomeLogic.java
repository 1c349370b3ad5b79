/*
 * Groups the splash screen's startup actions for one Activity: starting the SDKs, creating a
 * launcher shortcut once, and the final navigation. jump opens MainActivity for a logged-in user
 * or LoginAppActivity otherwise and then finishes the splash. If the gesture lock is open, jump
 * also clears saved push data and starts the gesture screen after the first screen. Whether the
 * shortcut was already created is kept as a boolean in a SharedPreferences file named after the
 * package plus "_shortcut".
 */
package com.obrabex.apps.guimiquan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.login.LoginAppActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.push.GmqPushLogic;
import com.obrabex.apps.guimiquan.sdk.MTASdk;
import com.obrabex.apps.guimiquan.sdk.XgPushSdk;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.Shortcut;
import com.obrabex.libs.common.util.SwitchLogger;

public class WelcomeLogic {
    
    private static final String SHORTCUT_TAG = "_shortcut";
    private static final String LOG_TAG = WelcomeLogic.class.getSimpleName();

    private Activity _activity;
    
    public WelcomeLogic(Activity activity){
        _activity = activity;
    }
    
    public void jump(){
    	
    	// Runs before any screen is started, so it takes effect before MainActivity or the gesture
    	// screen opens.
    	GuestureCreateActivity.clearNeedShowCheck(_activity);
    	
        Intent intent = new Intent();
        Class<?> clz = MainActivity.class;
        LoginBusiness loginBusiness = new LoginBusiness(_activity);
        if (!loginBusiness.isLogon()) {
            clz = LoginAppActivity.class;
        }
        intent.setClass(_activity, clz);
        
        _activity.startActivity(intent);
        
        // The splash is finished before the gesture check, but the gesture screen can still be
        // started from it, and because it is started second it opens above the screen chosen
        // above.
        _activity.finish();
        
        if (GuestureCreateActivity.isOpenGuesture(_activity)) {
        	
        	GmqPushLogic pushLogic = new GmqPushLogic(_activity);
        	pushLogic.cleanAllPushSave();
        	
            Intent createIntent = new Intent();
            createIntent.setClass(_activity, GuestureCreateActivity.class);
            createIntent.putExtra("type", 
            		4);
            createIntent.putExtra("isEnter",
            		true);
            _activity.startActivity(createIntent);
        }
    }
    
    public void createShortCut(){
        // The channel is compared as a string, so this check needs getInstallChannel to return a
        // value.
        String channel = GmqUtil.getInstallChannel(_activity);
        // 小米渠道不创建快捷方式
        if (channel.equals("1002004")) {
            SwitchLogger.e(LOG_TAG, "小米渠道      不创建快捷方式!");
            return;
        }
        String model = DeviceInfo.getDeviceModel();
        // MI-ONE Plus 机型不创建快捷方式
        if (model == null || "MI-ONE Plus".equals(model)) {
            return;
        }
        // 检测是否已经创建快捷方式
        if (getIsCreatShortCut() == false) {
            SwitchLogger.e(LOG_TAG, "no shortcut creat it!");
            Shortcut.createShortCut(_activity, R.drawable.ic_launcher); // 创建快捷方式
            saveIsCreatShortCut();
        }
    }
    
    public void initSdk(){
        XgPushSdk.init(_activity);
        MTASdk.init(_activity, false);
    }

    /**
     * 是否需要创建快捷方式 存取
     */
    // 写
    public void saveIsCreatShortCut() {
        // For package name p, the file is p plus "_shortcut"; commit writes the flag synchronously
        // before the method returns.
        SharedPreferences  sharedPreferences = _activity.getSharedPreferences(_activity.getPackageName()+SHORTCUT_TAG, _activity.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sharedPreferences.edit();
        editor.putBoolean("isCreatShortCut",true);
        editor.commit();
    }

    // 读
    public boolean getIsCreatShortCut() {
        SharedPreferences sharedPreferences = _activity.getSharedPreferences(_activity.getPackageName()+SHORTCUT_TAG, _activity.MODE_PRIVATE);
        // Defaults to false, so on a fresh install, or after the app data is cleared,
        // createShortCut makes the shortcut again.
        return sharedPreferences.getBoolean("isCreatShortCut", false);
    }
    
}
