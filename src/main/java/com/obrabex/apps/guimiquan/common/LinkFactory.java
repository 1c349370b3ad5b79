package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.UpgradeBusiness;
import com.obrabex.apps.guimiquan.find.FindFriendsIndexActivity;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.find.social.CitySocialActivity;
import com.obrabex.apps.guimiquan.guimishuo.CityTrendsActivity;
import com.obrabex.apps.guimiquan.guimishuo.GmsChannelCommonActivity;
import com.obrabex.apps.guimiquan.guimishuo.GmsHotActivity;
import com.obrabex.apps.guimiquan.guimishuo.GmsNewActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelActivityV2;
import com.obrabex.apps.guimiquan.message.friendRequest.MFRActivity;
import com.obrabex.apps.guimiquan.message.group.GroupMessageListActivity;
import com.obrabex.apps.guimiquan.message.reply.MsgReplyIndexActivity;
import com.obrabex.apps.guimiquan.mine.MineAboutActivity;
import com.obrabex.apps.guimiquan.mine.blackList.MBLActivity;
import com.obrabex.apps.guimiquan.mine.messageSetting.MMSActivity;
import com.obrabex.apps.guimiquan.mine.setting.AppWallActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.PrivacySettingActivity;
import com.obrabex.apps.guimiquan.period.PeriodIndexActivity;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.topic.TopicDigestActivity;
import com.obrabex.apps.guimiquan.topic.TopicListActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqBaseUpgradeCallback;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeManager;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.upgrade.UpgradeParam;

import java.util.Iterator;
import java.util.Map;

/**
 * gmq link
 * 
 */
public class LinkFactory {

    private static final String TAG = LinkFactory.class.getSimpleName();
    
    public static final String LINK_ACTION_HOT_TOPIC = "hot_topic"; // 热议话题
    public static final String LINK_ACTION_TOPICS = "topics"; // 话题列表
    public static final String LINK_ACTION_PERIOD = "period";
    public static final String LINK_ACTION_NEW_THREAD = "new_thread";
    public static final String LINK_ACTION_HOT_THREAD = "hot_thread";
    public static final String LINK_ACTION_CITY_SOCIAL = "city_social";
    public static final String LINK_ACTION_H5 = "h5";
    public static final String LINK_ACTION_PROFILE = "profile";
    public static final String LINK_ACTION_FIND_FRIEND = "find_friend";
    public static final String LINK_ACTION_BEAUTY = "beauty";
    public static final String LINK_ACTION_TOPIC = "topic";
    public static final String LINK_ACTION_THREAD = "thread";
    public static final String LINK_ACTION_MESSAGE_LIST = "message_list";
    public static final String LINK_ACTION_CITY_TREND = "city_trend";
    public static final String LINK_ACTION_UPGRADE = "upgrade";
    public static final String LINK_ACTION_CLASS_THREAD = "class_thread";
    public static final String LINK_ACTION_ASSISTANT = "assistant";
    public static final String LINK_ACTION_BUSINESS = "business";
    public static final String LINK_ACTION_FRIEND_REQUEST = "friend_request";
    
    public static final String LINK_ACTION_HEART = "heart";
    public static final String LINK_ACTION_GROUP_INFO = "group_info";
    public static final String LINK_ACTION_GROUP_TALK = "group_talk";
    public static final String LINK_ACTION_GROUP_NOTICE = "group_notice";
    public static final String LINK_ACTION_CHAT = "chat_list";
    public static final String LINK_ACTION_HAIR_STYLE_DETAIL = "hair_style_detail";
    
    public static final String LINK_ACTION_SETTING_MESSAGE = "setting_message";
    public static final String LINK_ACTION_SETTING_PRIVACY = "setting_privacy";
    public static final String LINK_ACTION_SETTING_BLACKLIST = "setting_blacklist";
    public static final String LINK_ACTION_SETTING_ABOUT = "setting_about";
    public static final String LINK_ACTION_SETTING_APPWALL = "setting_appwall";
    
    /**
     * Activity from the most recent execute() call, shared by every helper below. It must be set
     * before gmq() or any helper runs. The upgrade callbacks read it when they fire, not when the
     * upgrade was started.
     */
    private static Activity mActivity;
    
    /**
     * Gate used by the actions that need an account: when the user is not logged in it shows the
     * login dialog and returns false, so the caller starts nothing.
     */
    private static boolean isLogon() {
        boolean ret = true;
        LoginBusiness loginBusiness = new LoginBusiness(mActivity);
        if (!loginBusiness.isLogon()) {
            ret = false;
            loginBusiness.showLoginDialog(null);
        }
        return ret;
    }

    /**
     * 获取url的scheme://host部分
     * @param url
     * @return "null" 参数为空或无法解析时
     */
    public static String getHost(String url) {
        // Returns the literal string "null", not a null reference, for empty input or a URI
        // without a scheme or authority, so callers can always concatenate or compare the result.
        String ret = "null";
        if (null == url || "".equals(url)) {
            return ret;
        }
        Uri uri = Uri.parse(url);
        String schemeFrag = uri.getScheme();
        String hostFrag = uri.getAuthority();
        if (null != schemeFrag && null != hostFrag) {
            ret = schemeFrag + "://" + hostFrag;
        }
        return ret;
    }

    /**
     * 创建gmq link
     * @param action
     * @param param {key,value}
     * @return
     */
    public static String create(String action, Map<String, String> param) {
        if (null == action || "".equals(action)) {
            return null;
        }
        
        StringBuilder link = new StringBuilder();
        link.append("gmq://").append(action);
        if (null != param && 0 < param.size()) {
            link.append('?');
            for (String key : param.keySet()) {
                link.append(key).append("=").append(param.get(key)).append("&");
            }
            return link.substring(0, link.length() - 1);
        }

        return link.toString();
    }

    /**
     * 执行gmq link
     * @param activity
     * @param link
     * @return true,执行成功; false,执行失败
     */
    public static boolean execute(Activity activity, String link) {
        SwitchLogger.d(TAG, "LinkFactory.execute() link = " + link);
        
        boolean ret = false;
        if (null == link || "".equals(link)) {
            return ret;
        }

        try {
            // Must happen before dispatch, because gmq() and its helpers take no activity argument
            // and read this field instead.
            mActivity = activity;
            Uri uri = Uri.parse(link);
            String scheme = uri.getScheme();
            // Any other scheme, including none at all, is handed to the system as a view intent.
            if ("gmq".equals(scheme) || "guimiquan".equals(scheme)) {
                // gmq
                gmq(uri);
            }
            else {
                // h5
                http(mActivity, link);
            }
            // True even when gmq() matched no action and did nothing. False only when parsing or a
            // helper threw, for example a non-numeric "from" in the assistant link or an h5 query
            // with no title part.
            ret = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        
        return ret;
    }
    
    /**
     * Opens the URL with an ACTION_VIEW intent in a new task. If no app can handle it, the
     * ActivityNotFoundException is caught here and a tip is shown, so execute() still returns
     * true.
     */
    public static void http(Activity mActivity, String url) {
        try {            
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // setFlags replaces any earlier flags and addFlags then ORs CLEAR_TOP in, so the
            // intent ends with exactly these two flags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(url));
            mActivity.startActivity(intent);
        }
        catch(ActivityNotFoundException exception) {
            exception.printStackTrace();            
            Tip.show(mActivity,"打开失败，未找到浏览器");
        }
    }
    
    private static void gmq(Uri uri) {
        String action = uri.getAuthority();
        
        if (LINK_ACTION_TOPICS.equals(action)) {
            // 话题列表
            topics();
        }
        else if (LINK_ACTION_NEW_THREAD.equals(action)) {
            // 最新动态
            newThread();
        }
        else if (LINK_ACTION_HOT_THREAD.equals(action)) {
            // 热门贴子
            hotThread();
        }
        else if (LINK_ACTION_HOT_TOPIC.equals(action)) {
            // 热议话题
            hotTopic();
        }
        else if (LINK_ACTION_CITY_TREND.equals(action)) {
            // 同城动态
            cityTrend();
        }
        else if (LINK_ACTION_CLASS_THREAD.equals(action)) {
            // 分类(频道)贴子列表
            classThread(uri);
        }
        else if (LINK_ACTION_THREAD.equals(action)) {
            // 贴子详情
            thread(uri);
        }
        else if (LINK_ACTION_TOPIC.equals(action)) {
            // 话题详情
            topic(uri);
        }
        else if (LINK_ACTION_BUSINESS.equals(action)) {
            // 商店频道
            business();
        }
        else if (LINK_ACTION_PERIOD.equals(action)) {
            // 经期
            period();
        }
        else if (LINK_ACTION_UPGRADE.equals(action)) {
            // 软件升级
            upgrade();
        }
        else if (LINK_ACTION_ASSISTANT.equals(action)) {
            // 助手
            assistant(uri);
        }
        else if (LINK_ACTION_H5.equals(action)) {
            // H5页面
            h5(uri);
        }
        else if (LINK_ACTION_FIND_FRIEND.equals(action)) {
            // 找朋友
            findFriend();
        }
        else if (LINK_ACTION_CITY_SOCIAL.equals(action)) {
            // 同城交友
            citySocial();
        }
        else if (LINK_ACTION_PROFILE.equals(action)) {
            // 他人空间
            profile(uri);
        }
        else if (LINK_ACTION_SETTING_MESSAGE.equals(action)) {
            // 消息通知设置
            settingMessage();
        }
        else if (LINK_ACTION_SETTING_PRIVACY.equals(action)) {
            // 隐私设置
            settingPrivacy();
        }
        else if (LINK_ACTION_SETTING_BLACKLIST.equals(action)) {
            // 黑名单
            settingBlacklist();
        }
        else if (LINK_ACTION_SETTING_ABOUT.equals(action)) {
            // 关于
            settingAbout();
        }
        else if (LINK_ACTION_SETTING_APPWALL.equals(action)) {
            // 应用推荐
            settingAppwall();
        }
        else if (LINK_ACTION_BEAUTY.equals(action)) {
            // 美丽秘诀
            beauty();
        }
        else if (LINK_ACTION_MESSAGE_LIST.equals(action)) {
            // 消息列表
            messageList();
        }
        else if (LINK_ACTION_FRIEND_REQUEST.equals(action)) {
            // 好友请求列表
            friendRequest();
        }
        else if (LINK_ACTION_HEART.equals(action)) {
            // 悄悄话
            heart(uri);
        }
        else if (LINK_ACTION_GROUP_INFO.equals(action)) {
            // 通过群ID打开群信息界面
            groupInfo(uri);
        }
        else if (LINK_ACTION_GROUP_TALK.equals(action)) {
            // 通过群ID进入群聊页面
            groupTalk(uri);
        }
        else if (LINK_ACTION_GROUP_NOTICE.equals(action)) {
            // 群通知
            groupNotice(uri);
        }
        else if (LINK_ACTION_CHAT.equals(action)) {
            // 私信
            chat(uri);
        }
        else if (LINK_ACTION_HAIR_STYLE_DETAIL.equals(action)) {
            // 发型详情
           hairStyleDetail(uri);
        }
    }
    
    private static void topics() {
        Intent intent = new Intent(mActivity, TopicListActivity.class);
        mActivity.startActivity(intent);
    }

    private static void newThread() {
        Intent intent = new Intent(mActivity, GmsNewActivity.class);
        mActivity.startActivity(intent);
    }
    
    private static void hotThread() {
        Intent intent = new Intent(mActivity, GmsHotActivity.class);
        mActivity.startActivity(intent);
    }
    
    private static void hotTopic() {
        Intent intent = new Intent(mActivity, TopicDigestActivity.class);
        mActivity.startActivity(intent);
    }

    private static void cityTrend() {
        Intent intent = new Intent(mActivity, CityTrendsActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Missing query parameters come back as null from getQueryParameter and are passed on as null
     * extras. The same holds for the other helpers that read parameters.
     */
    private static void classThread(Uri uri) {
        String classId = uri.getQueryParameter("classId");
        String name = uri.getQueryParameter("name");
        
        Intent intent = new Intent(mActivity, GmsChannelCommonActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("name", name);
        mActivity.startActivity(intent);
    }
    
    /**
     * The link's "id" parameter is passed on under the extra name "postId".
     */
    private static void thread(Uri uri) {
        String postId = uri.getQueryParameter("id");
        Intent intent = new Intent(mActivity, GmsDetailActivity.class);
        intent.putExtra("postId", postId);
        mActivity.startActivity(intent);
    }
    
    /**
     * The link's "id" parameter is passed on under the extra name "topicId".
     */
    private static void topic(Uri uri) {
        String topicId = uri.getQueryParameter("id");
        Intent intent = new Intent(mActivity, TopicDetailActivity.class);
        intent.putExtra("topicId", topicId);
        mActivity.startActivity(intent);
    }
    
    private static void business() {
        Intent intent = new Intent(mActivity, ShopChannelActivityV2.class);
        mActivity.startActivity(intent);
    }
    
    /**
     * Login-gated: nothing opens until the user signs in.
     */
    private static void period() {
        if (isLogon()) {
            Intent intent = new Intent(mActivity, PeriodIndexActivity.class);
            mActivity.startActivity(intent);
        }
    }
    
    /**
     * Asynchronous: fetches the upgrade config, then runs the upgrade check from its callback.
     * Nothing is launched directly here.
     */
    private static void upgrade() {
        UpgradeBusiness upgradeBusiness = new UpgradeBusiness(mActivity);
        
        UpgradeBusiness.GetCfgCallback getCfgCallback = new UpgradeBusiness.GetCfgCallback() {

            @Override
            public void onSucc(UpgradeBusiness.UpgradeCfg cfg) {
                SwitchLogger.d(TAG, "UpgradeBusiness.getUpgradeCfg onSucc");
                // The fetch may finish after the activity has begun closing, so both callbacks
                // return early instead of touching a finishing activity.
                if (mActivity.isFinishing()) {
                    return;
                }
                UpgradeBusiness.Version version = cfg.version;
                
                SwitchLogger.d(TAG, "version cfg," + "lowest=" + version.lowest + ",highest=" + version.highest +
                                                        ",detail=" + version.detail + ",apkUrl=" + version.apkUrl);
                
                // Pairs the running app's version name with the server's lowest and highest
                // versions, download URL and release detail. GmqUpgradeManager compares them in
                // check().
                UpgradeParam upgradeParam = new UpgradeParam(
                        ActivityUtil.getCurrentVersionName(mActivity),
                        version.lowest,
                        version.highest,
                        version.apkUrl,
                        version.detail
                        );
                UpgradeCallback upgradeCallback = new UpgradeCallback();
                new GmqUpgradeManager(mActivity, upgradeParam, upgradeCallback).check();
            }

            @Override
            public void onFail(int ret) {
                // A failed config fetch is reported to the user the same way as "already on the
                // latest version".
                SwitchLogger.e(TAG, "getUpgradeCfg fail, treat as latest version, ret=" + ret);
                if (mActivity.isFinishing()) {
                    return;
                }
                Tip.show(mActivity, R.string.upgrade_latest_version);
            }
            
        };
        upgradeBusiness.getUpgradeCfg(getCfgCallback);
    }
    
    /**
     * Forwards upgrade events to the base callback only while mActivity is not finishing. It is
     * bound to whichever activity was in mActivity when it was constructed.
     */
    private static class UpgradeCallback extends GmqBaseUpgradeCallback {
        
        public UpgradeCallback() {
            super(mActivity);
        }
        
        @Override
        public void onDownloadStarted() {
            if (mActivity.isFinishing()) {
                return;
            }
            super.onDownloadStarted();
        }        
        
        @Override
        public void onDownloadProgress(long bytes, long totalBytes) {
            if (mActivity.isFinishing()) {
                return;
            }
            super.onDownloadProgress(bytes, totalBytes);
        }
        
        @Override
        public void onComplete(int code) {
            if (mActivity.isFinishing()) {
                return;
            }
            super.onComplete(code);
        }
        
        /**
         * Unlike the other overrides, this one also shows the latest-version tip after the base
         * handling.
         */
        @Override
        public void onLatestVersion() {
            super.onLatestVersion();
            Tip.show(mActivity, R.string.upgrade_latest_version);
        }
    }
    
    private static void assistant(Uri uri) {
        String from = uri.getQueryParameter("from");
        Intent intent = new Intent(mActivity, AssistantIndexActivity.class);
        // "from" must be a decimal integer. If it is absent or not numeric, parseInt throws, no
        // screen starts, and execute() returns false.
        intent.putExtra(AssistantIndexActivity.ASSISTANT_SOURCE_KEY, Integer.parseInt(from));
        mActivity.startActivity(intent);
    }
    
    /**
     * Expects a raw query of the form "webUrl=<url>&webTitle=<title>", in that order. The query is
     * split by hand instead of with getQueryParameter, so the embedded url may carry its own '?'
     * and '&'.
     */
    private static void h5(Uri uri) {
        String query = uri.getQuery();
        String webUrlParam = "webUrl=";
        String webTitleParam = "&webTitle=";
        // For "webUrl=/a/b?x=1&webTitle=T" this gives ["webUrl=/a/b?x=1", "T"].
        String[] params = query.split(webTitleParam);
        // Removes the 7-character "webUrl=" prefix, leaving "/a/b?x=1".
        String url = params[0].substring(webUrlParam.length());
        // Relative paths are resolved against ServerCfg.HOST, so "/a/b?x=1" becomes HOST +
        // "/a/b?x=1". Absolute http or https URLs are kept unchanged.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
        	url = ServerCfg.HOST + url;
        }
        // Without a "&webTitle=" part the array has one element, this index throws, and execute()
        // returns false.
        String title = params[1];
        SwitchLogger.d(TAG, "uri=" + uri + 
                " LinkFactory.h5() url = " + url + " ; title = " + title
                );

        Intent intent = new Intent(mActivity, H5Activity.class);
        intent.putExtra(H5Activity.INTENT_URL, url);
        intent.putExtra(H5Activity.INTENT_TITLE,title);
        mActivity.startActivity(intent);
    }
    
    private static void findFriend() {
        if (isLogon()) {
            Intent intent = new Intent(mActivity, FindFriendsIndexActivity.class);
            mActivity.startActivity(intent);
        }
    }
    
    private static void citySocial() {
        Intent intent = new Intent(mActivity, CitySocialActivity.class);
        mActivity.startActivity(intent);
    }

    private static void profile(Uri uri) {
        String targetUid = uri.getQueryParameter("id");
        // Passes the "id" parameter on together with the fixed arguments 0 and false.
        ActivityJump.startActivityToZoneMain(mActivity, targetUid, 0, false);
    }
    
    private static void settingMessage() {
        if (isLogon()) {
            Intent intent = new Intent(mActivity, MMSActivity.class);
            mActivity.startActivity(intent);
        }
    }
    
    private static void settingPrivacy() {
        if (isLogon()) {
            Intent intent = new Intent(mActivity, PrivacySettingActivity.class);
            mActivity.startActivity(intent);
        }
    }
    
    private static void settingBlacklist() {
        if (isLogon()) {
            Intent intent = new Intent(mActivity, MBLActivity.class);
            mActivity.startActivity(intent);
        }
    }
    
    private static void settingAbout() {
        if (isLogon()) {
            Intent intent = new Intent(mActivity, MineAboutActivity.class);
            mActivity.startActivity(intent);
        }
    }
    
    private static void settingAppwall() {
        if (isLogon()) {
            Intent intent = new Intent(mActivity, AppWallActivity.class);
            mActivity.startActivity(intent);
        }
        
    }
    
    /**
     * Opens a fixed page on ServerCfg.HOST with a fixed title. It needs no parameters and no
     * login.
     */
    private static void beauty() {
        Intent intent = new Intent(mActivity, H5Activity.class);
        String url = ServerCfg.HOST + "/static/h5/index_mobile.html?type=beauty"; 
        intent.putExtra(H5Activity.INTENT_URL, url);
        intent.putExtra(H5Activity.INTENT_TITLE, "美丽秘诀");
        mActivity.startActivity(intent);
    }
    
    private static void messageList() {
        if (isLogon()) {
            Intent intent = new Intent(mActivity, MsgReplyIndexActivity.class);
            mActivity.startActivity(intent);
        }
    }
    
    private static void friendRequest() {
        if (isLogon()) {
            Intent intent = new Intent(mActivity, MFRActivity.class);
            mActivity.startActivity(intent);
        }
    }
    
    private static void heart(Uri uri) {
        String id = uri.getQueryParameter("id");
        // Forwards the link's "id" parameter unchanged.
        ActivityJump.startHeartHoleDetailActivity(mActivity, id);
    }
    
    /**
     * 通过群ID打开群信息界面
     * @param uri
     */
    private static void groupInfo(Uri uri) {
        // The group id is read only after the login check passes, and it is sent with the fixed
        // source string "from_groupInvite".
        if(isLogon()){
            String groupId = uri.getQueryParameter("id");
            ActivityJump.startGroupInfoActivity(mActivity, groupId, "from_groupInvite");
        }
    }
    
    /**
     * 通过群ID进入群聊页面
     * @param uri
     */
    private static void groupTalk(Uri uri) {
        if(isLogon()){
            String groupId = uri.getQueryParameter("id");
            Intent intent = new Intent(mActivity, GroupTalkActivity.class);
            // The link's "id" parameter is passed on as "group_id".
            intent.putExtra("group_id", groupId);
            mActivity.startActivity(intent);
        }
    }
    
    private static void groupNotice(Uri uri) {
        if(isLogon()){
            // The uri is ignored; this always opens the group message list.
            Intent intent = new Intent(mActivity, GroupMessageListActivity.class);
            mActivity.startActivity(intent);
        }
    }
    
    private static void chat(Uri uri) {
        if (isLogon()) {            
            String id = uri.getQueryParameter("id");
            String friendName = uri.getQueryParameter("name");
            Intent intent = new Intent(mActivity, TalkActivity.class);
            // The link's "id" and "name" parameters are passed on as "friend_id" and
            // "friend_name".
            intent.putExtra("friend_id", id);
            intent.putExtra("friend_name", friendName);
            mActivity.startActivity(intent);
        }
    }
    
    private static void hairStyleDetail(Uri uri) {
        String id = uri.getQueryParameter("id");
        String title = uri.getQueryParameter("title");
        // Forwards the "id" and "title" parameters; either may be null when the link omits it.
        ActivityJump.startHairStyleDetail(mActivity, id, title);
    }
}
