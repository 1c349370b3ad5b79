/*
 * Persists app flags, timestamps, counters and settings in Android SharedPreferences through one
 * shared instance created by initPerferencesUtils. Values live in three preference files: a
 * per-user file named from the login uid, an ad file, and a general data file in which per-user
 * entries get the uid appended to the key. Per-user accessors get the uid through loginUid, which
 * also runs a tagged version upgrade whenever the uid differs from the one this instance last saw.
 * Every write commits before returning, and every getter returns a fixed default when the key is
 * absent.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.SwitchLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SharedPerferencesUtils {

	/**
	 * This instance is process-wide and holds the Context given when it was first created.
	 */
	private static SharedPerferencesUtils sharedUtils = null;
	/**
	 * The pattern keeps only the calendar day, so the reply and post stamps change at most once
	 * per day.
	 */
	private final String DATE_FORMATE = "yyyy-MM-dd";
	private final String SEND_REPLY_TIME_KEY = "send_reply_time_key";
	private final String SEND_POST_TIME_KEY = "send_post_time_key";
	private final String ENTERED_SEX_CHANNEL_KEY = "entered_sex_channel_key";
	private final String POST_SHARE_PLATFORM_ID_KEY = "post_share_platform_key";
	private final String CHANGE_LOCATION_CITYCODE_KEY = "change_location_citycode";
    private final String POST_DETAIL_SORT_DIALOG_KEY = "post_detail_sort_dialog_key";
    
	/**
	 * It is joined with "_" and the uid so that each account gets its own upgrade tag.
	 */
	private static final String PRE_UPGRADE_TAG = "gmq_pre_tag";
	private static final String SHOW_TIPS_FIND_HOT_GMS = "show_tips_find_hot_gms_tag";
	private static final String SHOW_TIPS_FIND_FEEDBACK = "show_tips_find_feedback_tag";
	private static final String SHOW_TIPS_MINE_TAB = "show_tips_mine_tab";
	private static final String SHOW_TIPS_TALK_GIF_NEW = "show_tips_gif_new";
	private static final String SHOW_NOTIFICATION_TIME = "show_notification_time";
    private static final String USER_LABEL_SET_KEY = "user_label_set";
    
	/**
	 * Holds the uid seen on the previous loginUid call. It starts null, so the first call always
	 * counts as a change.
	 */
	private String oldUid;

	private SharedPerferencesUtils(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Only the first call creates the instance. Later calls return it and ignore their ctx, so the
	 * first Context passed stays in use.
	 */
	public static SharedPerferencesUtils initPerferencesUtils(Context ctx) {
		if (sharedUtils == null) {
			sharedUtils = new SharedPerferencesUtils(ctx);
		}
		return sharedUtils;
	}
	
	private Context context = null;
	
	private void upgrade(String uid) {
		// For example, uid "42" gives the tag "gmq_pre_tag_42", so each account's upgrade state is
		// tracked separately.
		final String tag = PRE_UPGRADE_TAG + "_" + uid;
		
		VersionUpgradeManager.getInstance(context).upgrade(tag, new VersionUpgradeManager.Callback() {
			@Override
			public boolean onUpgrade(int oldVersion, int curVersion) {
				SwitchLogger.d("SharedPerferencesUtils", "upgrade with tag:" + tag + ",oldVersion:" + oldVersion + ",curVersion:" + curVersion);
				// The walk runs only when a positive older version was recorded; an equal or
				// non-positive oldVersion skips it. For old 100 and current 300, temp visits 200
				// and then 300.
				if (oldVersion > 0 && oldVersion < curVersion) {
					int temp = oldVersion + 100;
					while(temp <= curVersion) {
						switch(temp) {
						default:
							break;
						}
						temp += 100;
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Resolves the current account uid used by per-user keys. When the account has switched, it
	 * calls upgrade for that uid before returning the uid.
	 */
	private String loginUid() {
		LoginBusiness loginBusiness = new LoginBusiness(context);
		String uid = loginBusiness.getAccount().getUid();
		if (isUidChange(uid)) {
			upgrade(uid);
		}
		return uid;
	}
	
	/**
	 * Returns true and stores the uid when it differs from the stored one or when none is stored
	 * yet. Repeated calls with the same uid return false.
	 */
	private boolean isUidChange(String uid) {
		if (oldUid == null) {
			oldUid = uid;
			return true;
		}
		if (!uid.equals(oldUid)) {
			oldUid = uid;
			return true;
		}
		return false;
	}

	/**
	 * 设置进入店情趣频道
	 */
	public void saveEnterSexChannel() {
		// The uid is appended with no separator, which gives each account its own preference file.
		String shareName = "post_shared_preferences" + loginUid();
		SharedPreferences preferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// This is a one-way flag: nothing here resets it. getEnterSexChannel reports false until
		// this has been called for the current account.
		editor.putBoolean(ENTERED_SEX_CHANNEL_KEY, true);
		editor.commit();
	}

	/**
	 * 获取进入店情趣频道,true表示点击了进入,false表示没有进入
	 */
	public boolean getEnterSexChannel() {
		String shareName = "post_shared_preferences" + loginUid();
		SharedPreferences preferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);

		return preferences.getBoolean(ENTERED_SEX_CHANNEL_KEY, false);
	}

	//保存上次回帖时间
	public void saveSendReplyTime() {
		String shareName = "post_shared_preferences" + loginUid();
		SharedPreferences preferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);

		// Yields an empty string when no stamp has been saved. That never equals a formatted date,
		// so the first call always writes.
		String lastReplyTime = preferences.getString(SEND_REPLY_TIME_KEY, "").trim();
		if (lastReplyTime == null) {
			lastReplyTime = "";
		}

		// Formatting uses the device's default locale and time zone, so the day boundary follows
		// the device clock.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATE, Locale.getDefault());
		String currentTime = sdf.format(new Date());
		// The write is skipped when today's stamp is already stored, so several replies in one day
		// cause only one commit.
		if (!currentTime.equals(lastReplyTime)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(SEND_REPLY_TIME_KEY, currentTime);
			editor.commit();
		}

	}

	//保存上次发帖时间
	public void saveSendPostTime() {
		String shareName = "post_shared_preferences" + loginUid();
		SharedPreferences preferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		// The editor is created up front but committed only when the day has changed; otherwise it
		// is dropped unused.
		SharedPreferences.Editor editor = preferences.edit();

		String lastPostTime = preferences.getString(SEND_POST_TIME_KEY, "").trim();
		if (lastPostTime == null) {
			lastPostTime = "";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATE, Locale.getDefault());
		String currentTime = sdf.format(new Date());
		// Follows the same once-per-day rule as saveSendReplyTime, under SEND_POST_TIME_KEY.
		if (!currentTime.equals(lastPostTime)) {
			editor.putString(SEND_POST_TIME_KEY, currentTime);
			editor.commit();
		}
	}
	
	/**
	 * 保存最后一次发帖(文章)分享的平台id
	 */
	public void savePostSharePlatformId(int platformId) {
	    SharedPreferences preferences = context.getSharedPreferences("gmq_ad_preferences", Context.MODE_PRIVATE);
	    // Uses a per-user key inside the shared ad file rather than a per-user file, with the uid
	    // appended directly to the key.
	    String shareKey = POST_SHARE_PLATFORM_ID_KEY + loginUid();
	    preferences.edit().putInt(shareKey, platformId).commit();
	}
	
	/**
	 * 获得最后一次发帖(文章)分享的平台id
	 */
	public int getPostSharePlatformId() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_ad_preferences", Context.MODE_PRIVATE);
        String shareKey = POST_SHARE_PLATFORM_ID_KEY + loginUid();
        // Returns 0 when this account has never saved a platform id.
        return preferences.getInt(shareKey, 0);
	}
	
	/**
	 * 保存闪屏图片链接地址
	 */
	public void saveSplashScreenImgUrl(String url) {
		SharedPreferences preferences = context.getSharedPreferences("gmq_ad_preferences", Context.MODE_PRIVATE);
		// This value is global, not per user. getSplashScreenImgUrl returns "" until it is saved.
		preferences.edit().putString("splash_screen_img", url).commit();
	}
	
	/**
	 * 获得闪屏图片链接地址
	 */
	public String getSplashScreenImgUrl() {
		SharedPreferences preferences = context.getSharedPreferences("gmq_ad_preferences", Context.MODE_PRIVATE);
		return preferences.getString("splash_screen_img", "");
	}
	
	/**
     * 保存发现更多 - 应用推广积分二维码图片URL地址
     */
    public void saveQRCodeUrl(String url) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        preferences.edit().putString("qrcode_url", url).commit();
    }
    
    /**
     * 获取发现更多 - 应用推广积分二维码图片URL
     */
    public String getQRCodeUrl() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getString("qrcode_url", "");
    }
    
    /**
     * 保存最后显示更新动画时间
     */
    public void saveLastShowUpgradeTime(long time) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // The caller's long is stored unchanged, and getLastShowUpgradeTime returns 0 until it is
        // set.
        preferences.edit().putLong("last_show_upgrade_time", time).commit();
    }
    
    /**
     * 获取最后显示更新动画时间
     */
    public long getLastShowUpgradeTime() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getLong("last_show_upgrade_time", 0);
    }
    
    /**
     * 保存推送 - 声音提醒设置
     */
    public void saveSoundRemindSetting(boolean setting) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("setting_push_sound", setting).commit(); 
    }
    
    /**
     * 获取推送 - 声音提醒设置
     */
    public boolean getSoundRemindSetting() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // Both push reminder settings default to true until they are explicitly saved as false.
        return preferences.getBoolean("setting_push_sound", true);
    }
    
    /**
     * 保存推送 - 震动提醒设置
     */
    public void saveVibrateRemindSetting(boolean setting) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("setting_push_vibrate", setting).commit(); 
    }
    
    /**
     * 获取推送 - 震动提醒设置
     */
    public boolean getVibrateRemindSetting() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getBoolean("setting_push_vibrate", true);
    }
    
    /**
     * 设置最后进主界面时间
     */
    public void saveEnterMainTime(long time) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // Stores the raw long supplied by the caller. The getter returns 0 when nothing has been
        // saved.
        preferences.edit().putLong("enter_main_time", time).commit();
    }
    
    /**
     * 获取最后进主界面时间
     */
    public long getEnterMainTime() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getLong("enter_main_time", 0);
    }
    
    /**
     * 保存沉默用户唤醒
     */
    public void saveWakeupSilenceUserFlag(int flag) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // This is a global int flag that reads as 0 when unset.
        preferences.edit().putInt("wakeup_silence_user_flag", flag).commit();
    }
    
    /**
     * 获得沉默用户唤醒
     */
    public int getWakeupSilenceUserFlag() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getInt("wakeup_silence_user_flag", 0);
    }
    
    /**
     * 保存爱的功勋章升级信息
     */
    public void saveAchievementLoveUpgradeFlag(int flag) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // Takes the uid straight from LoginBusiness instead of loginUid, so this pair never
        // triggers the account upgrade check. The key is "achievement_love_upgrade" followed by
        // the uid.
        preferences.edit().putInt("achievement_love_upgrade"+new LoginBusiness(context).getAccount().getUid(), flag).commit();
    }
    
    /**
     * 获取爱的功勋章升级信息标识
     */
    public int getAchievementLoveUpgradeFlag() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        String uid = new LoginBusiness(context).getAccount().getUid();
        return preferences.getInt("achievement_love_upgrade"+uid, 0);
    }
    
    /**
     * 保存联系人列表权限标识
     */
    public void saveContactListPermissionFlag(boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("contact_list_permission_flag", flag).commit();
    }
    
    /**
     * 获取联系人列表权限标识
     */
    public boolean getContactListPermissionFlag() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // Defaults to false until a flag has been saved.
        return preferences.getBoolean("contact_list_permission_flag", false);
    }
    
    /**
     * 保存主界面点击更多按钮标识 
     */
    public void saveMainMoreFlag() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // This is one-way: only true is ever written, and getMainMoreFlag reports false until
        // then.
        preferences.edit().putBoolean("main_more_btn_flag", true).commit();
    }
    
    /**
     * 获取主界面点击更多按钮标识
     */
    public boolean getMainMoreFlag() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getBoolean("main_more_btn_flag", false);
    }
    
    /**
     * 保存自定义网络地址
     */
    public void saveCustomHost(String host) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        preferences.edit().putString("host_custom", host).commit();
    }
    
    /**
     * 获得自定义网络地址
     */
    public String getCustomHost() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // Falls back to a fixed test host name when no custom host has been saved.
        return preferences.getString("host_custom", "test.server.example");
    }
    
    /**
     * 获得登录后默认显示的tab
     */
    public int getLogonDefaultTab() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // The tab index defaults to 0 in both the logged-in and logged-out cases, and the two
        // values are stored under separate keys.
        return preferences.getInt("gms_logon_default_tab", 0);
    }
    
    /**
     * 保存登录后默认显示的tab
     */
    public void saveLogonDefaultTab(int tab) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        preferences.edit().putInt("gms_logon_default_tab", tab).commit();
    }
    
    /**
     * 获得未登录后默认显示的tab
     */
    public int getNoLogonDefaultTab() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getInt("gms_no_logon_default_tab", 0);
    }
    
    /**
     * 保存未登录后默认显示的tab
     */
    public void saveNoLogonDefaultTab(int tab) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        preferences.edit().putInt("gms_no_logon_default_tab", tab).commit();
    }
    /**
     * 获得群成员提示展示提示框
     */
    public boolean getGroupMemberTipShow() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // Defaults to true, so the tip keeps showing until saveGroupMemberTipShow(false) is
        // called.
        return preferences.getBoolean("group_member_tips_show", true);
    }
    
    /**
     * 保存群成员提示展示提示框
     */
    public void saveGroupMemberTipShow(boolean isShow) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("group_member_tips_show", isShow).commit();
    }
    
    /**
     * 保存附近头部城市代码
     */
    public void saveNearChangeLocation(String cityCode) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Uses a per-user key in the general data file. getNearChangeLocation returns "" for an
        // account that has never saved a city code.
        editor.putString(CHANGE_LOCATION_CITYCODE_KEY + loginUid(), cityCode);
        editor.commit();
    }
    
    /**
     * 获得附近头部城市代码
     * @return 返回cityCode
     */
    public String getNearChangeLocation() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        String shareKey = CHANGE_LOCATION_CITYCODE_KEY + loginUid();
        return preferences.getString(shareKey, "");
    }
    
    /**
     * 获得陶货频道帮助弹窗是否显示
     */
    public boolean getTaohuoShowDialog() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // Defaults to true until setTaohuoShowDialog stores false.
        return preferences.getBoolean("taohuo_show_dialog", true);
    }
    
    /**
     * 保存陶货频道帮助弹窗是否显示
     */
    public void setTaohuoShowDialog(boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("taohuo_show_dialog", flag).commit();
    }
    
    
    /**
     * 保存店聊详情排序动画提示
     */
    public void saveGmsDetailSort() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // This is a one-way per-user flag. getGmsDetailSort stays false for each account until
        // this runs under that account.
        editor.putBoolean(POST_DETAIL_SORT_DIALOG_KEY+loginUid(), true);
        editor.commit();
    }
    
    /**
     * 获得店聊详情排序动画提示
     */
    public boolean getGmsDetailSort() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getBoolean(POST_DETAIL_SORT_DIALOG_KEY+loginUid(), false);
    }
    
    /**
     * 首页 发现精彩data引导提示框
     */
    public boolean showTipsFindHotGms() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // The show/hide pairs from here on work the same way: show returns true until the matching
        // hide stores false, and nothing here sets the flag back to true.
        return preferences.getBoolean(SHOW_TIPS_FIND_HOT_GMS, true);
    }
    
    public void hideTipsFindHotGms() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_TIPS_FIND_HOT_GMS, false);
        editor.commit();
    }
    
    /** 
     * 发现 意见反馈tab提示
     */
    public boolean showTipsFindFeedback() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getBoolean(SHOW_TIPS_FIND_FEEDBACK, true);
    }
    
    
    public void hideTipsFindFeedback() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_TIPS_FIND_FEEDBACK, false);
        editor.commit();
    }
    
    
    /**
     * 我  小红点标识
     */
    public boolean showTipsMineTab() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getBoolean(SHOW_TIPS_MINE_TAB, true);
    }
    
    
    public void hideTipsMineTab() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_TIPS_MINE_TAB, false);
        editor.commit();
    }
    
    /**
     * 闲逛 gif图片是否显示new标识
     */
    public boolean showTalkGifNewTag() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // Unlike the other tips, this flag is per user, so each account sees the new tag until it
        // is hidden under that account's own uid.
        return preferences.getBoolean(SHOW_TIPS_TALK_GIF_NEW+loginUid(), true);
    }
    
    public void hideTalkGifNewTag() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_TIPS_TALK_GIF_NEW+loginUid(), false);
        editor.commit();
    }
    
    /**
     * 通知栏展示时间
     */
    public long getShowNotificationTime() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // Returns 0 when no notification time has been recorded.
        return preferences.getLong(SHOW_NOTIFICATION_TIME, 0);
    }
    
    public void setShowNotificationTime(long time){
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(SHOW_NOTIFICATION_TIME, time);
        editor.commit();
    }
    
    /**
     * 市场排名弹窗展示
     */
    public boolean showMarketRankingDialog() {
        // This is a global flag that stays true until hideMarketRankingDialog runs.
        return context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE).getBoolean("show_market_ranking_dialog", true);
    }
    
    public void hideMarketRankingDialog() {
        SharedPreferences sp = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        sp.edit().putBoolean("show_market_ranking_dialog", false).commit();
    }
    
    
    /**
     * 灌水精灵分享 -店聊详情-pv
     */
    public int getGmsDetailPvNums() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getInt("gms_detail_pv_nums", 0);
    }
    
    // 点击一次加一次
    public void addGmsDetailPvNums() {
        // Reads the stored count, which is 0 if none was saved, and writes count + 1; for example,
        // 4 becomes 5.
        int num = getGmsDetailPvNums();
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The pre-increment makes the new value, not the old one, the one that is stored.
        editor.putInt("gms_detail_pv_nums", ++num).commit();
    }
    
    public void clearGmsDetailPvNums() {
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        // Resets the counter, so the next addGmsDetailPvNums stores 1.
        preferences.edit().putInt("gms_detail_pv_nums", 0).commit();
    }
    
    //用户标签的设置标记
    public void setUserLabelTag(boolean isSetLabel){
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Uses a per-user key, so isSetUserLabelTag returns false for any account that has not
        // stored a value.
        editor.putBoolean(USER_LABEL_SET_KEY + loginUid(), isSetLabel);
        editor.commit();
    }
    
    //返回是否设置用户标签
    public boolean isSetUserLabelTag(){
        SharedPreferences preferences = context.getSharedPreferences("gmq_normal_data", Context.MODE_PRIVATE);
        return preferences.getBoolean(USER_LABEL_SET_KEY + loginUid(), false);
    }
    
}
