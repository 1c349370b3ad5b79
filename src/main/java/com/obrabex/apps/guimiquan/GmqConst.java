/*
 * Holds app-wide constants: debug switches, preference and cache key names, fixed ids and size and
 * time limits. GmqApplication passes DEBUG to SwitchLogger, so setting it to true turns log
 * printing on.
 */
package com.obrabex.apps.guimiquan;

public class GmqConst {
    
    /**
     * These are compile-time constants, so code guarded by if (DEBUG) is dropped by the compiler
     * while the value is false.
     */
    public final static boolean DEBUG = false;
    public final static boolean LOG_OPEN = false;
    
    /**
     * Key names are plain strings; renaming one leaves data stored under the old name unreachable.
     */
    public final static String GMS_LOGON_DEFAULT_TAB = "gms_logon_default_tab";
    public final static String GMS_NO_LOGON_DEFAULT_TAB = "gms_no_logon_default_tab";
    public final static String GROUP_MEMEBER_TIPS_SHOW = "group_member_tips_show";
    
    
    public final static String SETTING_PUSH_SOUND = "setting_push_sound";
    public final static String SETTING_PUSH_VIBRATE = "setting_push_vibrate";
    
    public final static String GMQ_AD_PREFERENCES = "gmq_ad_preferences";
    
    public final static String GMQ_ASSISTANT_ID = "11111111111111111111111111111111";
    public static final String GMQ_ASSISTANT_USER_ID = "00000000000000000000000000000000";

    public final static String GMQ_NORMAL_DATA = "gmq_normal_data";
    public final static String HOST_CUSTOM = "host_custom";
    /**
     * A reply prefix starts with @ and ends with the full-width colon, not the ASCII one, so any
     * code that matches it must use this exact character.
     */
    public final static String REPLY_FIRST_CHAR = "@";
    public final static String REPLY_LAST_CHAR = "：";

    /**
     * An empty array, so any loop over it does nothing.
     */
    public final static String[] FIND_NEW_TAG_SET = new String[]{};
    
    public final static String SPLASH_SCREEN_IMG = "splash_screen_img";
    public final static String QRCODE_URL = "qrcode_url";
    
    public final static String GMQ_LOCAL_MGR_ID = "MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM";
    
    public final static String MAIN_MORE_BTN_FLAG = "main_more_btn_flag";
    public final static String TAOHUO_SHOW_DIALOG = "taohuo_show_dialog";
    
    /**
     * SAVE_POST_SHARED_PREFERENCES
     * 发帖文件名
     */
    public final static String SAVE_POST_SHARED_PREFERENCES = "post_shared_preferences";
    
    //==========断网队列-缓存================================
    public static final String SOLID_QUEUE_CACHE_POST_DATA = "solid_queue_cache_post_data";
    public static final int SOLID_QUEUE_CACHE_POST_MAX_NUM = 1;
    
    /**
     * Each dead-list cache has its own key, so message, reply, pillow message, shop and seller
     * order data are stored apart.
     */
    public final static String DEAD_LIST_CACHE_MESSAGE_DATA = "dead_list_cache_message_data";
    public final static String DEAD_LIST_CACHE_REPLY_DATA = "dead_list_cache_reply_data";
    public final static String DEAD_LIST_CACHE_PILLOW_MSG_DATA = "dead_list_cache_pillow_msg_data";
    public final static String DEAD_LIST_CACHE_COLLECT_SHOP_DATA = "dead_list_cache_collect_shop_data";
    public final static String DEAD_LIST_CACHE_SELLER_ORDER_DATA = "dead_list_cache_seller_order_data";

    //==========断网队列-上传的图片大小限制================================
    public final static long UPLOAD_IMG_MAX_SIZE = 4 * 1024 * 1024;
    
    //==========断网队列-回复缓存==========================================
    public final static int DEAD_LIST_CACHE_REPLY_MAX_NUM = 1;
    
    // ===============Http===================
    public final static long REQUEST_MAX_TIME = 3000;
    
    public static final String WAKEUP_SILENCE_USER_FLAG = "wakeup_silence_user_flag";
    public static final String ENTER_MAIN_TIME = "enter_main_time";
    
    public static final String ACHIEVEMENT_LOVE_UPGRADE = "achievement_love_upgrade";
    public static final String KV_DB_MINE_PERSONAL_INFO = "kv_db_mine_personal_info";
    // 用户信息
    public static final String KV_DB_USER_INFO = "kv_db_user_info";
    
    // 最近版本提示时间
	public static final String LAST_SHOW_UPGRADE_TIME = "last_show_upgrade_time";
	
	// 通讯录权限标记
	public static final String CONTACT_LIST_PERMISSION_FLAG = "contact_list_permission_flag";
}
