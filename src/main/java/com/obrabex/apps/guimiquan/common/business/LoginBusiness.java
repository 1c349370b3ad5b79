/*
 * Runs an account's logged-in life on top of the shared AccountSystem. onLogon starts the per-user
 * models, push registration and a location report, and logout undoes notifications, habits, push,
 * groups and the stored phone-binding data. A private SharedPreferences file holds the per-uid
 * first-logon flags and the phone-binding values, while the account itself is fetched from
 * AccountSystem on every call. A location report goes out only when the user is logged on, online
 * and allows location sharing, and it posts either a cached or a newly located position. Static
 * helpers open the login or phone-register screens and can tag the intent with a start type, and
 * onQuit/onLogout release the singleton models.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.UserHabitModel;
import com.obrabex.apps.guimiquan.common.UserModel;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;
import com.obrabex.apps.guimiquan.login.phoneRegister.PhoneRegisterInputActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.PrivacyModel;
import com.obrabex.apps.guimiquan.push.PushUtil;
import com.obrabex.apps.guimiquan.sdk.XgPushSdk;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.HashMap;
import java.util.Map;

public class LoginBusiness {
    /**登陆逻辑类*/
    public static final String USER_HOMETOWN_INTERNAL = " ";
    public static final String USER_BIRTH_INTERNAL = "-";
    public static final int NAME_MAX_LEN = 12;
    public static final int PASSWD_MIN_LEN = 6;
    public static final int PASSWD_MAX_LEN = 16;
    
    private static final String LOG_TAG = LoginBusiness.class.getSimpleName();
    
    private static final String SUMIT_LOCATION_URL = ServerCfg.HOST + "/mobi/v4/user/loc_report.json";
    
    
    /**
     * Start types travel as an int extra under START_TYPE_KEY to the login and register screens.
     * In this class, DESTROY marks the jump-and-destroy helpers and DIALOG_TO_REGISTER marks the
     * register path from the login dialog.
     */
    public static final int START_TYPE_NONE = 0;
    public static final int START_TYPE_LOGIN = 1;
    public static final int START_TYPE_LOGOUT = 2;
    public static final int START_TYPE_DESTROY = 3;
    public static final int START_TYPE_DIALOG_TO_REGISTER = 4;
    
    public static final String START_TYPE_KEY = "start_type";
    
    /**
     * Receives the outcome of showLoginDialog, which calls onComplete after starting a login or
     * register screen and onCancel when the dialog is cancelled; this class never calls onError.
     */
    public static interface Callback{
        void onComplete();
        void onCancel();
        void onError(int ret);
    }
    
    /**
     * All keys below live in this one private preferences file, shared by every LoginBusiness
     * built on the same context's package.
     */
    private static final String PREFS_NAME = "common.business.LoginBusiness";
    private static final String PREFS_KEY_USER_UID = "user_uid";
    private static final String PREFS_KEY_USER_AUTH = "user_auth";
    private static final String PREFS_KEY_USER_PAUTH = "user_pauth";
    private static final String PREFS_KEY_IS_FIRST_LOGON = "user_first_logon";
    private static final String PREFS_KEY_BIND_PHONE = "bind_phone";

    /**
     * Prefix of the per-uid key used by isFirstLogon and setFirstLogon, so uid 1001 gives
     * first_logon_1001. It is separate from user_first_logon, which only clearBindPhoneInfo
     * writes.
     */
    private static final String PREFS_KEY_FIRST_LOGON = "first_logon";
    
    private Context _context = null;
    private AccountSystem _accountSystem = null;
    
    /**
     * Only the application context is handed to AccountSystem. The given context is kept for
     * preferences, dialogs and starting activities.
     */
    public LoginBusiness(Context context) {
        _context = context;
        _accountSystem = AccountSystem.instance(_context.getApplicationContext());
    }
    
    private SharedPreferences getPrefs() {
        return _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * Expects a logged-on account, since every step uses its uid or tokens. Each model is
     * initialised with the account before it syncs, and the group list is cleared before it is
     * fetched again so another user's groups do not remain. The final sendLocated call repeats its
     * own logon and network checks.
     */
    public void onLogon() {
        Account accout = getAccount();
        Context appContext = _context.getApplicationContext();
        GmqTalkBusiness.instance().init(appContext, accout);
        MBILModel.instance().init(appContext, accout);
        MBILModel.instance().syncIdListFromNetwork(true);
        MineFriendModel.instance().init(appContext, accout);
        MineGroupModel.getInstance(_context).clear();
        MineGroupModel.getInstance(_context).getFromNetWork(null);
		int localMsgNum = TalkModel.instance().getTotalMsgNumByUid(accout.getUid());
		boolean isFirstLogon = this.isFirstLogon();
		SwitchLogger.d(LOG_TAG, "localMsgNum of " + accout.getUid() + " = " + localMsgNum);
		SwitchLogger.d(LOG_TAG, "isFirstLogon of " + accout.getUid() + " = " + isFirstLogon);
		// For example, a first-logon flag of false and 0 local messages for this uid trigger
		// welcomeBack; a first logon or any stored message skips it.
		if ((!isFirstLogon) && localMsgNum <= 0) {
            WelcomeBackBusiness.instance().welcomeBack(_context, accout.getUid());
        }
		XgPushSdk.init(_context);
        MineInfoModel.instance().init(_context.getApplicationContext(), accout.getUid(), accout.getPauth(), accout.getAuth());
        MineInfoModel.instance().syncInfoFromNetwork(null);
        // Push is bound to this uid here, while logout registers again without one.
        XGPushManager.registerPush(_context, accout.getUid());
        sendLocated();
    }
    
    /**
     * Returns silently when logged out or offline. The privacy settings are checked first, and
     * PrivacyModel syncs them if it needs to. Only a true location-privacy flag leads to locating,
     * and a privacy error drops the report without notice.
     */
    public void sendLocated() {
        if (!this.isLogon() || !NetUtil.isConnected(_context)){
            return;
        }
        final PrivacyModel privacyModel = PrivacyModel.getInstance(_context);
        
        privacyModel.checkAndSyncIfNeed(new PrivacyModel.CallBack() {
            @Override
            public void onSuccess() {
                if(privacyModel.getPrivacyLoc()){
                    locateAndSubmit();
                }
            }
            @Override
            public void onError(int ret) {

            }
        });
       
    }
    
    /**
     * Uses the cached last location when there is one, so no new fix is requested. Otherwise it
     * asks for one fix and submits it only if the fix is non-null and marked successful; a failed
     * fix is ignored.
     */
    private void locateAndSubmit(){
        LocationManager locationManager = LocationManager.getInstance();
        locationManager.init(_context);
        VLocation lastLocation = locationManager.getLastLocation();
        if(lastLocation != null){
            submitLocation(lastLocation);
        }
        else{
            locationManager.locate(new LocationManager.CallBack() {
                @Override
                public void onSucc(VLocation location) {
                    if(location != null && location.isSucc()){
                        submitLocation(location);
                    }
                }
                @Override
                public void onFail() {
                
                }
            });
        }
    }

    /**
     * Sends the current account's auth and pauth with the position as a GET to the location-report
     * URL. A null handler is passed, so the response is not examined here.
     */
    private void submitLocation(VLocation location){
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", getAccount().getAuth());
        params.put("pauth", getAccount().getPauth());
        // addr joins city and district with no separator, so city X and district Y give XY. A
        // missing district leaves just the city, and a null city gives a null addr.
        String addr = location.getCity();
        if(addr != null && location.getDistrit() != null){
            addr = addr + location.getDistrit();
        }
        params.put("addr", addr);
        // Coordinates are sent as Java's default decimal text of the numbers.
        params.put("lat", location.getLat() + "");
        params.put("lng", location.getLon() + "");
        params.put("city", location.getCity());
        HttpRequestHelper helper = new HttpRequestHelper(_context, null);
        helper.startGetting(SUMIT_LOCATION_URL, params);
    }

    /**
     * Reads the flag for the uid last stored in these preferences and defaults to true when none
     * was written, so an unknown uid counts as a first logon.
     */
    public boolean isFirstLogon() {
        SharedPreferences prefs = getPrefs();
        String uid = prefs.getString(PREFS_KEY_USER_UID, "");
        String key = PREFS_KEY_FIRST_LOGON + "_" + uid;
        boolean result = prefs.getBoolean(key, true);

        SwitchLogger.d(LOG_TAG, LOG_TAG + ",result：" + result + "，key：" + key);
        return result;
    }
    
    /**
     * Writes the same per-uid key as isFirstLogon with commit, so the write has finished when this
     * returns; the commit result is only logged.
     */
    public void setFirstLogon(boolean value) {
        SharedPreferences prefs = getPrefs();
        String uid = prefs.getString(PREFS_KEY_USER_UID, "");
        String key = PREFS_KEY_FIRST_LOGON + "_" + uid;
        boolean isSet = prefs.edit().putBoolean(key, value).commit();

        SwitchLogger.d(LOG_TAG, " set first logon isSet:" + isSet + ",key:" + key + ",value：" + value);
    }

    public boolean isBindPhone() {
        boolean isBind = getPrefs().getBoolean(PREFS_KEY_BIND_PHONE, false);
        return isBind;
    }

    /**
     * Resets the stored uid, tokens and phone binding in a single commit. Because the uid is
     * blanked, later first-logon checks use a different key from the previous user's.
     */
    private void clearBindPhoneInfo() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(PREFS_KEY_IS_FIRST_LOGON, true);
        editor.putBoolean(PREFS_KEY_BIND_PHONE, false);
        editor.putString(PREFS_KEY_USER_UID, "");
        editor.putString(PREFS_KEY_USER_AUTH, "");
        editor.putString(PREFS_KEY_USER_PAUTH, "");
        editor.commit();
    }

    /**
     * Relies on AccountSystem returning an account object whether or not anyone is logged on.
     */
    public boolean isLogon() {
        Account acc = _accountSystem.getAccount();
        return acc.isLogon();
    }
    
    public Account getAccount() {
        return _accountSystem.getAccount();
    }
    
    public AccountSystem getAccountSystem() {
        return _accountSystem;
    }
    
    /**
     * UserHabitModel is cleared before _accountSystem.logout(), while the account still holds the
     * uid. Push is unregistered and then registered again with no account, and the gesture lock is
     * closed and removed. The static model singletons are not released here; onLogout does that.
     */
    public void logout() {
        PushUtil.clearAllNotification(_context);
        UserHabitModel.clear(_context, this.getAccount().getUid());
        XGPushManager.unregisterPush(_context);
        XGPushManager.registerPush(_context);
        MineGroupModel.getInstance(_context).clear();
        _accountSystem.logout();
        clearBindPhoneInfo();
        GuestureCreateActivity.closeGuesture(_context);
        GuestureCreateActivity.cleanGuesture(_context);
    }
    
    /**
     * Builds the dialog from dialog_login and wires three buttons. Login and register close the
     * dialog, start their screen and then call onComplete, and register tags its intent with
     * START_TYPE_DIALOG_TO_REGISTER. Every way of cancelling runs the cancel listener, which calls
     * onCancel. Because dialog.cancel() also fires that listener, the login and register buttons
     * lead to onCancel as well.
     */
    public void showLoginDialog(final Callback callback) {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View layout = inflater.inflate(R.layout.dialog_login, null);
        final Dialog dialog = DialogFactory.createCenterDialog(_context, layout, R.style.custom_dialog, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f, true);
        
        TextView txtLogin = (TextView) layout.findViewById(R.id.dialog_login_txt_login);
        txtLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(_context, LoginIndexActivity.class);
                _context.startActivity(intent);
                if (null != callback) {
                    callback.onComplete();
                }
            }});
        
        TextView txtRegister = (TextView) layout.findViewById(R.id.dialog_login_txt_register);
        txtRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(_context, PhoneRegisterInputActivity.class);
                intent.putExtra(START_TYPE_KEY, START_TYPE_DIALOG_TO_REGISTER);
                _context.startActivity(intent);
                if (null != callback) {
                    callback.onComplete();
                }
            }});
        
        ImageButton cancelBtn = (ImageButton) layout.findViewById(R.id.dialog_login_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }});
        
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (null != callback) {
                    callback.onCancel();
                }
            }});
        dialog.show();
    }
    
    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing login screen in the task and drops the activities
     * above it, instead of stacking a new one.
     */
    public static void jumpToLoginIndex(Context context){
    	Intent intent = new Intent(context, LoginIndexActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Same jump as jumpToLoginIndex, but the START_TYPE_DESTROY extra tells the login screen how
     * it was started.
     */
    public static void jumpToLoginIndexAndDestroy(Context context) {
        Intent intent = new Intent(context, LoginIndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(START_TYPE_KEY, START_TYPE_DESTROY);
        context.startActivity(intent);
    }
    
    /**
     * Register-screen counterpart of jumpToLoginIndexAndDestroy, with the same flag and extra.
     */
    public static void jumpToPhoneRegisterAndDestroy(Context context) {
        Intent intent = new Intent(context, PhoneRegisterInputActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(START_TYPE_KEY, START_TYPE_DESTROY);
        context.startActivity(intent);
    }

    public static void jumpToPhoneRegister(Context context) {
        Intent intent = new Intent(context, PhoneRegisterInputActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Releases the talk, blacklist, friend, own-info and group singletons. In this class, onLogon
     * is where they are set up again with an account.
     */
    public static void onQuit(){
        GmqTalkBusiness.instance().cleanUp();
        MBILModel.instance().cleanUp();
        MineFriendModel.instance().cleanUp();
        MineInfoModel.instance().close();   
        MineGroupModel.cleanUp();
    }
    
    /**
     * Also drops privacy and user singletons and resets push with the caller's context.
     */
    public static void onLogout(Context context){
        onQuit();
        PrivacyModel.destory();
        UserModel.destroy();
        XGPushManager.unregisterPush(context);
        XGPushManager.registerPush(context);
    }
    
    /**
     * Persists the account through AccountKeeper using the activity as context; it leaves this
     * class's preferences untouched.
     */
    public void saveLoginInfo(Activity activity, Account accout){
        AccountKeeper.saveAccount(activity, accout);
    }
}
