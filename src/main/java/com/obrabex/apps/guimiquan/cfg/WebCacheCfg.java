/*
 * Keeps one lazily built table mapping each image or media cache type to a WebCache.Settings of
 * capacity and a shared limit value, and hands out WebCache instances configured from it.
 * getInstance builds the table on first use. getWebCache then looks up the requested type and
 * falls back to default Settings for any type the table lacks.
 */
package com.obrabex.apps.guimiquan.cfg;

import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.util.HashMap;
import java.util.Map;

public class WebCacheCfg {

    // 用户头像图的最大数量
    public static final int CAPACITY_USER_HEAD_IMG = 500;
	// 贴子中小图数量
	public static final int CAPACITY_POST_SMALL_IMG = 200;
	// 系统常用的小图
	public static final int CAPACITY_SYSTEM_ICON = 100;
	public static final int CAPACITY_AD_ICON = 10;
    /**
     * Talk audio, talk pictures and shop reuse the sizes of other types: 200, 100 and 100 entries.
     */
    public static final int CAPACITY_TALK_AUDIO = CAPACITY_POST_SMALL_IMG;
    public static final int CAPACITY_ALK_PIC = CAPACITY_SYSTEM_ICON;
    public static final int CAPACITY_SHOP = CAPACITY_SYSTEM_ICON;
	// 例如:gif 或 超过屏幕尺寸的大图
	public static final int CAPACITY_GIF_OR_BIG_IMG = 50;

    //================WebCache type static...================
	public static final String TYPE_USER_HEAD_IMG = "type_cache_user_head_img";
	public static final String TYPE_POST_SMALL_IMG = "type_cache_post_small_img";
	public static final String TYPE_SYSTEM_ICON = "type_cache_system_icon";
	public static final String TYPE_AD_ICON = "type_ad_icon";
    public static final String TYPE_TALK_AUDIO = "type_talk_audio";
    public static final String TYPE_TALK_PIC = "type_talk_pic";
	public static final String TYPE_GIF_OR_BIG_IMG = "type_gif_or_big_img";
	public static final String TYPE_SHOP = "type_shop";

    public static final String TYPE_BROWSER_SAVECACHEPATH = "obrabex_browser_guimi_cacheImage";
    //========================================

	private Map<String, WebCache.Settings> _settingMap;
	
	private void init() {
		_settingMap = new HashMap<String, WebCache.Settings>();
		
		// Every type gets this same limit; only the capacity differs between entries.
		int limitTime = 10000;
		WebCache.Settings nowSetting = new WebCache.Settings(CAPACITY_USER_HEAD_IMG, limitTime);
		_settingMap.put(TYPE_USER_HEAD_IMG, nowSetting);
		
		nowSetting = new WebCache.Settings(CAPACITY_POST_SMALL_IMG, limitTime);
		_settingMap.put(TYPE_POST_SMALL_IMG, nowSetting);
		
		nowSetting = new WebCache.Settings(CAPACITY_SYSTEM_ICON, limitTime);
		_settingMap.put(TYPE_SYSTEM_ICON, nowSetting);

		nowSetting = new WebCache.Settings(CAPACITY_AD_ICON, limitTime);
		_settingMap.put(TYPE_AD_ICON, nowSetting);

        nowSetting = new WebCache.Settings(CAPACITY_ALK_PIC, limitTime);
        _settingMap.put(TYPE_TALK_PIC, nowSetting);

        nowSetting = new WebCache.Settings(CAPACITY_SHOP, limitTime);
        _settingMap.put(TYPE_SHOP, nowSetting);

        nowSetting = new WebCache.Settings(CAPACITY_TALK_AUDIO, limitTime);
        _settingMap.put(TYPE_TALK_AUDIO, nowSetting);

		nowSetting = new WebCache.Settings(CAPACITY_GIF_OR_BIG_IMG, limitTime);
		_settingMap.put(TYPE_GIF_OR_BIG_IMG, nowSetting);
	}
	
	private static WebCacheCfg _instance = null;
	
	/**
	 * Creates and initializes the single instance on the first call, and every later call returns
	 * it, so the settings table is built once.
	 */
	public static WebCacheCfg getInstance() {
		if (_instance == null) {
			_instance = new WebCacheCfg();
			
			_instance.init();
		}
		
		return _instance;
	}
	
	/**
	 * Logs and returns null when context is null. Otherwise it fetches
	 * WebCache.getInstance(context, type) and applies that type's settings on every call. A type
	 * missing from the table, such as TYPE_BROWSER_SAVECACHEPATH, is set up with a freshly
	 * constructed default Settings.
	 */
	public WebCache getWebCache(Context context, String type) {
        WebCache wc = null;
        if (context == null) {
            SwitchLogger.e("WebCacheCfg", "WebCacheCfg.getWebCache() context == null");
        }
        else {
            wc = WebCache.getInstance(context, type);

            WebCache.Settings setting = new WebCache.Settings();
            if (_settingMap.containsKey(type) == true) {
                setting = _settingMap.get(type);
            }

            wc.setup(setting);
        }

		return wc;
	}
}
