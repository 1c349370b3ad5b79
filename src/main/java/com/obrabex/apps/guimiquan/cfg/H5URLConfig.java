/*
 * Holds the absolute addresses of the web pages the app opens. Each one joins ServerCfg.HOST or
 * ServerCfg.HOST_GMS with a fixed path, once, when the class is first loaded. Constants ending in
 * "=" or "?" are prefixes the caller completes: appending 42 to BEAUTY_DETAIL gives
 * .../static/h5/beautyDetail.html?id=42, while SHARE_PHOTO_URL stops at "?" so the caller supplies
 * the whole query.
 */
package com.obrabex.apps.guimiquan.cfg;

public class H5URLConfig {
	
	//积分明细
	public static final String CREDITE_LEVEL_URL = ServerCfg.HOST_GMS + "/static/h5/levelIntegration.html";

    /**
     * Built from HOST_GMS, like the constants before and after it, so these pages follow
     * ServerCfg's second host list rather than HOST.
     */
    public static final String PRIVACY_URL = ServerCfg.HOST_GMS + "/static/h5/profilePrivacy.html";
	
	public static final String PENALTY_URL = ServerCfg.HOST_GMS + "/static/h5/penalty.html";

    //历史话题
    public static final String HISTORY_TALK = ServerCfg.HOST + "/static/h5/secretary.html";

    //美丽
    public static final String URL_BEAUTY = ServerCfg.HOST + "/static/h5/index_mobile.html?type=beauty";
   // 存目录
    public static final String SAVE_CATALOG_URL=ServerCfg.HOST + "/static/h5/save_catalog.html";
    // 美丽详情
    public static final String BEAUTY_DETAIL = ServerCfg.HOST + "/static/h5/beautyDetail.html?id=";
    //例假
    public static final String URL_PERIOD = ServerCfg.HOST + "/static/h5/yima.html";
    //例假字义
    public static final String WORD_EXPLAIN_URL = ServerCfg.HOST + "/static/h5/yima_name.html";
    //例假症状
    public static final String SYMPTOM_URL = ServerCfg.HOST + "/static/h5/yima_symptom.html?cateid=";

    /**
     * Prefix ending in ?url=; the caller appends the image address as that single value.
     */
    public static final String IMAGE_VIEW_ORIGIN_URL = ServerCfg.HOST + "/static/h5/image-view.html?url=";
    //分享闺蜜照
    public static final String SHARE_PHOTO_URL = ServerCfg.HOST + "/static/h5/share.html?";
    
    //业务警告
    public static final String BUSINESS_WARN_URL = ServerCfg.HOST + "/static/h5/businessWarn.html";
    
    //福利中心
    public static final String APP_WALL_URL = ServerCfg.HOST + "/static/h5/app_wall.html";

    public static final String BUSINESS_NOTICE_URL = ServerCfg.HOST + "/static/h5/businessNotice.html";

    public static final String PERIOD_HELP_URL = ServerCfg.HOST + "/static/h5/yima_help.html";

    /**
     * Served from the host root rather than under /static/h5, like the heart-hole detail below;
     * both end in ?id= for the caller's id.
     */
    public static final String HAIR_STYLE_DETAIL_URL = ServerCfg.HOST + "/hairstyle_article_detail.html?id=";

    public static final String HEART_HOLE_DETAIL_URL = ServerCfg.HOST + "/hearthole_article_detail.html?id=";
    
    public static final String QUESTION = ServerCfg.HOST + "/static/h5/question.html";
}
