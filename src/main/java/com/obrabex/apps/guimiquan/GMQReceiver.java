/*
 * Handles two broadcasts; any other action is ignored. When the device is unlocked, it may ask for
 * the gesture lock and may post a notice to users who have not entered the main screen for a
 * while. On the login-invalid action, it reopens MainActivity. The gesture step opens
 * GuestureCreateActivity at once if the app is in front; otherwise it sets a pending flag that
 * BaseActivity.showGuestureDialog consumes on a later resume. The wakeup step fetches the mixed
 * backend config and, when its switch is on, compares stored times and a flag to decide whether to
 * notify.
 */
package com.obrabex.apps.guimiquan;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.List;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.group.CallFriendActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.push.GmqService;
import com.obrabex.apps.guimiquan.push.PushConfig;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

public class GMQReceiver extends BroadcastReceiver{

    /**
     * Custom action string; a sender must use exactly this value for onReceive to match it.
     */
    public static final String ACTION_LOGIN_STATE_INVALID = "guimiquan.intent.action.LOGIN_STATE_INVALID";
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
            
        // ACTION_USER_PRESENT arrives after the user unlocks the device, so both checks run on
        // each unlock.
        if(Intent.ACTION_USER_PRESENT.equals(action)){
            guesture(context);
            wakeup(context);
        } else if (ACTION_LOGIN_STATE_INVALID.equals(action)) {
            openMainActivityAfterLoginStateInvalid(context);
        }

    }

    /**
     * Returns early when the gesture screen is already running or the lock is off, so a second
     * check is never stacked on the first.
     */
    private void guesture(Context context) {
        if (GuestureCreateActivity.isRunning) {
            return;
        }
        if (!GuestureCreateActivity.isOpenGuesture(context)) {
            return;
        }
        
        // In front: skip if the gesture screen is already on top or CallFriendActivity is showing.
        // Otherwise open it with NEW_TASK, which starting an activity from a receiver context
        // requires.
        if (isRunningForeground(context)) {
            if (isGuestureActivityRunningTop(context)) {
                return;
            }
            if(CallFriendActivity.isShow) {
                return; // 不弹出手势密码
            }
            Intent intent = new Intent();
            intent.setClass(context, GuestureCreateActivity.class);
            intent.putExtra("type", 4);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            //不在前台，需要弹出验证框
            GuestureCreateActivity.needShowCheck(context);
        }
    }
    
    /**
     * True when the top task's top activity belongs to this app's package. Comparing package names
     * rather than classes counts every screen of the app as in front.
     */
    private static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is read. An empty list means the app is not in front.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        ComponentName cn = tasks.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }
    
    private static boolean isGuestureActivityRunningTop(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top task again and compares the full class name with GuestureCreateActivity.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().equals(GuestureCreateActivity.class.getName())) {
            return true;
        }
        return false;
    }
    
    /**
     * The callback runs once the config is fetched. A wakeupUser value of 1 turns the silent-user
     * notice on; any other value, or a failed fetch, only logs.
     */
    private void wakeup(final Context context) {
        BackendCfgCenter.Callback callback = new BackendCfgCenter.Callback(){
            
            @Override
            public void onSucc(int type, IBackendCfg backendCfg) {
                BackendCfgMix bcfg = (BackendCfgMix)backendCfg;
                if(bcfg.getMaintence().wakeupUser == 1){
                    wakeupSilenceUser(context);
                }else{
                    SwitchLogger.e("WakeupSilenceUser", "拉回流开关已关闭");// 若关闭则不需要拉回流
                }
            }

            @Override
            public void onFail(int type) {
                SwitchLogger.e("WakeupSilenceUser", "获取拉回流开关失败");
            }

        };
            
        // The callback casts the result to BackendCfgMix, so this type must yield one.
        BackendCfgCenter.getInstance(context).get(BackendCfgCenter.TYPE_CFG_MIX, callback);
        
    }
    
    /**
     * lastTime is when the main screen was last entered; with no positive record, nothing is sent.
     */
    private void wakeupSilenceUser(Context context) {
        long lastTime = SharedPerferencesUtils.initPerferencesUtils(context).getEnterMainTime();
        int flag = SharedPerferencesUtils.initPerferencesUtils(context).getWakeupSilenceUserFlag();
        long currTime = System.currentTimeMillis();
        SwitchLogger.e("WakeupSilenceUser", "拉回流..."+"flag = "+ flag +" ;上次进入主界面时间为: "+lastTime+" ;当前时间为: "+currTime);
        // Checks run from the longest gap down, so one unlock sends at most one notice. Example:
        // at day 10 with flag 0, the 7-day test notifies and sets flag 7, and an unlock at day 12
        // stays quiet. At day 15 the 14-day test fires and sets flag 14. At day 30 a notice goes
        // out, lastTime moves to now and the flag resets to 0, restarting the cycle.
        if (lastTime > 0) {
            // 30 days is 2,592,000,000 ms, beyond int range, so the long suffix keeps the product
            // in long arithmetic.
            if (currTime - lastTime >= 30L * 24 * 60 * 60 * 1000) {
                SwitchLogger.d("WakeupSilenceUser", "拉回流...超过30天，弹出通知后，时间重置");
                showNotification(context);
                SharedPerferencesUtils.initPerferencesUtils(context).saveEnterMainTime(currTime);
                SharedPerferencesUtils.initPerferencesUtils(context).saveWakeupSilenceUserFlag(0);
            } else if (currTime - lastTime >= 14 * 24 * 60 * 60 * 1000 && flag < 14) {
                SwitchLogger.d("WakeupSilenceUser", "拉回流...超过14天，弹出通知");
                showNotification(context);
                SharedPerferencesUtils.initPerferencesUtils(context).saveWakeupSilenceUserFlag(14);
            } else if (currTime - lastTime >= 7 * 24 * 60 * 60 * 1000 && flag < 7) {
                SwitchLogger.d("WakeupSilenceUser", "拉回流...超过7天，弹出通知");
                showNotification(context);
                SharedPerferencesUtils.initPerferencesUtils(context).saveWakeupSilenceUserFlag(7);
            }
        }
    }
    
    /**
     * Builds an auto-cancelling notice with lights, whose tap goes to GmqService through
     * getPendingIntent. It posts the notice and records the display with MtaNewCfg.
     */
    private void showNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker("hi蜜蜜，我在闺蜜说等你很久了，点我！点我！");
        builder.setContentTitle("闺蜜说");
        builder.setContentText("hi蜜蜜，我在闺蜜说等你很久了，点我！点我！");
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);
        
        builder.setContentIntent(getPendingIntent(context));

        SharedPerferencesUtils sharedPerferencesUtils  = SharedPerferencesUtils.initPerferencesUtils(context);
        // Vibration and sound are added only if more than 5000 ms have passed since the last noisy
        // notice. The time is saved inside that branch, so notices within the window show with
        // lights only.
        long showNotificationTime = sharedPerferencesUtils.getShowNotificationTime();
        // 设置了震动和铃声，
        if(System.currentTimeMillis()-showNotificationTime>5000){
            // 保存通知显示时间
            sharedPerferencesUtils.setShowNotificationTime(System.currentTimeMillis());
            // 震动设置
            if(sharedPerferencesUtils.getVibrateRemindSetting()){
                // Waits 50 ms, then vibrates for 400 ms.
                builder.setVibrate(new long[]{50,400});
            }
            
            // 铃声设置
            if(sharedPerferencesUtils.getSoundRemindSetting()){
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099649");
                builder.setSound(uri);
            }
        }
        
        Notification notification = builder.build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
        // The fixed id 101 means a later notice replaces one still on screen instead of stacking.
        mNotificationManager.notify(101, notification);  
        MtaNewCfg.count(context, "v180_push_show", PushConfig.getTypeStr(101));
    }

    /**
     * Sends push type 101, the same id as the notification, with an empty link, and marks the
     * source as 1.
     */
    private PendingIntent getPendingIntent(Context context) {
        Intent pushIntent = new Intent("android.intent.action.RUN");
        pushIntent.setClass(context, GmqService.class);
        pushIntent.putExtra("from", 1);
        pushIntent.putExtra("push_msg_type", 101);
        pushIntent.putExtra("push_msg_link", "");
           
        // The modulus keeps the value below 10,000,000, so the cast to int cannot overflow. A
        // differing code per call keeps the system from matching this PendingIntent to an earlier
        // one.
        int requestCode   = (int) (System.currentTimeMillis() % 10000000);
        
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, pushIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        
        return pendingIntent;
    }
    
    /**
     * CLEAR_TOP brings an existing MainActivity forward by removing activities above it. NEW_TASK
     * is required when starting from a receiver. The from extra carries the login-invalid cause.
     */
    private void openMainActivityAfterLoginStateInvalid(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        
        intent.putExtra("from", "login_state_invalid");
        
        context.startActivity(intent);
    }
}
