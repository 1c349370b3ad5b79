/*
 * Runs main-screen helpers against one Activity: a daily-limited upgrade offer, a one-time share
 * invitation, and private SharedPreferences storage for push jump data. checkUpgrade checks a
 * stored skip time against today, then fetches the upgrade config asynchronously and passes it to
 * GmqUpgradeManager. Skipping the offer saves the current time, which blocks the offer until the
 * next local day. The online time and the share-dialog flags live in one preferences file, so
 * cancelling the share dialog also updates the online time.
 */
package com.obrabex.apps.guimiquan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.UpgradeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqTipDialog;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.upgrade.GmqBaseUpgradeCallback;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeManager;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.upgrade.UpgradeParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MainLogic {

    private static final String LOG_TAG = MainLogic.class.getSimpleName();
    
    /**
     * Static, so every MainLogic instance shares one value; it stays false until setSpecialSlide
     * changes it.
     */
    private static boolean _specialSlide = false;
    
    public static void setSpecialSlide(boolean value){
    	_specialSlide = value;
    }
    
    public static boolean getSpecailSlide(){
    	return _specialSlide;
    }

    /**
     * Context for the preferences, the upgrade request and dialogs, and the push-info file, held
     * for this object's lifetime.
     */
    private Activity _activity;

    public MainLogic(Activity activity) {
        _activity = activity;
    }

    public void checkUpgrade() {
        SharedPerferencesUtils sp = SharedPerferencesUtils.initPerferencesUtils(_activity);
        long lastShowUpgradeTime = sp.getLastShowUpgradeTime();
        // No time zone is set, so days follow the device's local midnight.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String last_date = formatter.format(new Date(lastShowUpgradeTime));
        String today = formatter.format(new Date(System.currentTimeMillis()));

        SwitchLogger.d("upgrade", "last_date = " + last_date + ";today = " + today);
        // Zero-padded yyyy-MM-dd strings sort in date order. A skip recorded earlier today gives
        // equal strings, compareTo returns 0 and the method stops. A stored time from an earlier
        // day gives a positive result, so the check goes on.
        if (today.compareTo(last_date) <= 0) {
            SwitchLogger.e("upgrade", "今天不再弹出升级弹层");
            return;
        }

        UpgradeBusiness.GetCfgCallback callback = new UpgradeBusiness.GetCfgCallback() {

            @Override
            public void onSucc(UpgradeBusiness.UpgradeCfg cfg) {
                SwitchLogger.d(LOG_TAG, "UpgradeBusiness.getUpgradeCfg onSucc");

                UpgradeBusiness.Version currentVersionCfg = cfg.version;
                SwitchLogger.d(LOG_TAG, "version cfg,lowest=" + currentVersionCfg.lowest + ",highest=" + currentVersionCfg.highest + ",detail=" + currentVersionCfg.detail + ",apkUrl=" + currentVersionCfg.apkUrl);

                // The installed version name is compared against the server's lowest and highest
                // versions; apkUrl and detail are passed through unchanged.
                UpgradeParam param = new UpgradeParam(ActivityUtil.getCurrentVersionName(_activity),
                        currentVersionCfg.lowest, currentVersionCfg.highest, currentVersionCfg.apkUrl, currentVersionCfg.detail);
                // The config arrives asynchronously, so the activity may have finished by now; no
                // upgrade manager is then created for it.
                if (null == _activity || _activity.isFinishing()) {
                    return;
                }

                GmqUpgradeManager manager = new GmqUpgradeManager(_activity, param, new GmsEnterUpgradeCallback(_activity));
                manager.check();
            }

            @Override
            public void onFail(int ret) {
                SwitchLogger.e(LOG_TAG, "UpgradeBusiness.getUpgradeCfg fail, ret=" + ret);
            }

        };
        new UpgradeBusiness(_activity).getUpgradeCfg(callback);
    }

    /**
     * Non-static inner class, so onSkipUpgrade uses the outer _activity, which is the same
     * instance checkUpgrade passes to super.
     */
    private class GmsEnterUpgradeCallback extends GmqBaseUpgradeCallback{

        public GmsEnterUpgradeCallback(Context context) {
            super(context);
        }

        @Override
        public void onComplete(int result) {
            super.onComplete(result);
        }

        @Override
        public void onSkipUpgrade() {
            super.onSkipUpgrade();
            SharedPerferencesUtils sp = SharedPerferencesUtils.initPerferencesUtils(_activity);
            // With this saved, a later checkUpgrade on the same local day finds equal date strings
            // and returns before any request.
            sp.saveLastShowUpgradeTime(System.currentTimeMillis());
            MtaNewCfg.count(_activity, "v190_versionUd_no_click");
        }

    }

    // 上次在线时间
    public long checkOnlineTime(Context context) {
        // Private file named after the package plus _onlinetime, which also holds show_time and
        // clicked; 0 is returned if nothing was saved.
        String interval_name = context.getPackageName() + "_onlinetime";
        SharedPreferences interval_sp = context.getSharedPreferences(interval_name, Context.MODE_PRIVATE);
        long onlineTime = interval_sp.getLong("onlineTime", 0);
        return onlineTime;
    }

    // 记录在线时间
    public void saveOnlineTime(Context context, long onlineTime) {
        SwitchLogger.d(LOG_TAG, "saveOnlineTime:" + onlineTime);
        String interval_name = context.getPackageName() + "_onlinetime";

        SharedPreferences.Editor interval_sp = context.getSharedPreferences(interval_name, Context.MODE_PRIVATE).edit();
        interval_sp.putLong("onlineTime", onlineTime);
        interval_sp.commit();
    }

    /**
     * Offers the share dialog only once. On the first call show_time is 0 and clicked is false, so
     * the dialog shows and 1 is stored. Every later call reads 1, fails show_time < 1 and does
     * nothing, whatever the user chose.
     */
    public void showShareDialogIfNeed(final Activity context, final SharePopupWindow popWindow) {
        final String interval_name = context.getPackageName() + "_onlinetime";
        SharedPreferences interval_sp = context.getSharedPreferences(interval_name, Context.MODE_PRIVATE);
        int show_time = interval_sp.getInt("show_time", 0);
        boolean isClicked = interval_sp.getBoolean("clicked", false);

        SwitchLogger.d(LOG_TAG, "showShareDialogIfNeed:" + show_time);

        if (show_time < 1 && isClicked == false) {
            String msg = context.getResources().getString(R.string.dialog_share_content);
            GmqTipDialog shareDialog = new GmqTipDialog(context, R.drawable.img_tips_default, msg, "分 享", true, new GmqTipDialog.Callback() {

                @Override
                public boolean onOk() {
                    // Records the accept before the share popup opens.
                    SharedPreferences.Editor interval_sp = context.getSharedPreferences(interval_name, Context.MODE_PRIVATE).edit();
                    interval_sp.putBoolean("clicked", true);
                    interval_sp.commit();
                    popWindow.showPopWindow();
                    return true;
                }

                @Override
                public void onCancel() {
                    // Cancelling stores the current time under the key that checkOnlineTime reads.
                    saveOnlineTime(context, System.currentTimeMillis());
                }

            });
            shareDialog.show();
            // Mode 0 equals Context.MODE_PRIVATE, so this is the same file. The count goes up
            // right after show, whatever the user's answer.
            SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(interval_name, 0).edit();
            sharedPreferencesEditor.putInt("show_time", show_time + 1);
            sharedPreferencesEditor.commit();
        }

    }

    public void saveJumpStringInfo(String key, String value) {
        // Push jump data has its own private file, the package name plus _pushInfo. Strings and
        // booleans share it, so read each key with the getter for its type, or SharedPreferences
        // throws ClassCastException.
        SharedPreferences.Editor sharedPreferencesEditor = _activity.getSharedPreferences(_activity.getPackageName() + "_pushInfo", 0).edit();
        sharedPreferencesEditor.putString(key, value);
        sharedPreferencesEditor.commit();
    }

    public void saveJumpBoolInfo(String key, boolean value) {
        SharedPreferences.Editor sharedPreferencesEditor = _activity.getSharedPreferences(_activity.getPackageName() + "_pushInfo", 0).edit();
        sharedPreferencesEditor.putBoolean(key, value);
        sharedPreferencesEditor.commit();
    }

    public boolean readJumpBoolInfo(String key, boolean defValue) {
        // defValue comes back when the key was never written.
        SharedPreferences sp = _activity.getSharedPreferences(_activity.getPackageName() + "_pushInfo", 0);
        boolean info = sp.getBoolean(key, defValue);
        return info;
    }

    public String readJumpInfo(String key, String defaultValue) {
        SharedPreferences sp = _activity.getSharedPreferences(_activity.getPackageName() + "_pushInfo", 0);
        String info = sp.getString(key, defaultValue);
        return info;
    }

    /*** 自动登录 ***/
    public void autoLoginForTest(){
        // Logs in with a fixed parameter map; the result is only logged.
        final LoginBusiness business = new LoginBusiness(_activity);
        AccountSystem accountSystem = business.getAccountSystem();
        HashMap<String, String> params = new HashMap<String, String>();
        
        params.put("email", "tester@example.com");
        params.put("password", "TEST_PASSWORD_PLACEHOLDER");
        
        accountSystem.login(LoginIndexActivity.OBRABEX_LOGIN_URL, params, 1, new AccountSystem.Callback() {

            @Override
            public void onError(int ret) {
                SwitchLogger.e(LOG_TAG, "auto obrabex login failed, ret=" + ret);
            }
            
            @Override
            public void onComplete(JSONObject responseJson) {
                // The uid comes from the account that LoginBusiness holds; responseJson is not
                // read.
                Account account = business.getAccount();
                SwitchLogger.d(LOG_TAG, "auto obrabex login complete,"
                        + "uid=" + account.getUid());
            }
            
        });
    }
}
