/*
 * Holds the string ids of custom analytics events and routes every report through three count
 * overloads that write a log line and then pass the event to StatService. Callers supply a Context
 * and one of the ID_ constants. The plain overload sends the id alone, the second adds one
 * free-text string, and the third sends a Properties map of key/value pairs. The only shared state
 * is the OPEN_MTA switch, which each overload checks after logging and before calling StatService.
 * addString only builds debug text for the Properties overload and does not change what is sent.
 */
package com.obrabex.apps.guimiquan.cfg;

import android.content.Context;

import com.tencent.stat.StatService;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Properties;

/**
 * Every member is static, so the class is used without instances. What StatService receives is
 * each constant's value, not its name: renaming a field changes nothing at runtime, while editing
 * a value changes the id string that gets reported.
 */
public class MtaNewCfg {

	// 帖子推荐页
	public static final String ID_POST_ALL = "v180_post_all";
	/**
	 * Nothing here checks ids for uniqueness or format. Two constants with equal values would send
	 * the same string and so could not be told apart, so a new id needs a value not already used
	 * in this class.
	 */
	public static final String ID_HOT_TAB_CLICK = "v180_hot_tab_click";
	public static final String ID_RECOMMEND_PV = "v180_recommend_pv";
	
	// 登录
	public static final String ID_LOGIN_SUC = "v120_login_suc";
	/**
	 * Click and success ids are separate strings, and each must be sent by its own count call;
	 * nothing in this class links a success to the click before it.
	 */
	public static final String ID_LOGIN_CLICK = "v120_login_click";
	// 注册
	public static final String ID_REGISTER_SUC = "v120_register_suc";
	public static final String ID_REGISTER_CLICK = "v120_register_click";
	// 发帖提示
	public static final String ID_POST_CLIRCLE_PROMPT = "v120_post_circlePrompt";
	//发现推荐圈子
	public static final String ID_FIND_NEW_CIRCLE_CLICK = "v120_find_newCircle_click";
	public static final String ID_FIND_NEW_CIRCLE_CARE_CLICK = "v120_find_newCircle_care_click";
	public static final String ID_FIND_HOT_CIRCLE_CLICK = "v120_find_hotCircle_click";
	public static final String ID_FIND_HOT_CIRCLE_CARE_CLICK = "v120_find_hotCircle_care_click";
	public static final String ID_FIND_HOT_POST_CLICK = "v120_find_hotPost_click";
	public static final String ID_FIND_GROUP_CLICK = "v120_find_group_click";
	public static final String ID_FIND_FEEDBACK_CLICK = "v120_find_feedback_click";
	public static final String ID_FIND_YIMA_CLICK = "v120_find_yima_click";
	public static final String ID_BUILD_CIRCLE = "v120_buildCircle";
	public static final String ID_BUILD_CIRCLE_CLICK = "v120_buildCircle_click";
	//关注的圈子页面
	public static final String ID_CARE_CIRCLE_PV = "v120_careCircle_pv";
	public static final String ID_CARE_CIRCLE_CLICK = "v120_careCircle_click";
	//推荐圈子页面
	public static final String ID_RECOMMEND_CIRCLE_CLICK = "v120_recommendCircle_click";
	public static final String ID_RECOMMEND_CIRCLE_CARE_CLICK = "v120_recommendCircle_care_click";
	/**
	 * These values differ from ID_REGISTER_SUC and ID_LOGIN_SUC above, so a report sent with one
	 * is never counted under the other.
	 */
	public static final String ID_REGISTER = "v180_register";
	public static final String ID_LOGIN = "v180_login";
	// 话题分享
	public static final String ID_TOPIC_SHARE = "v120_topic_share";
	
	/**
	 * A single id like this can be sent with the extraString or Properties overload to tell
	 * variants apart, such as which tab was chosen, instead of adding one constant per variant.
	 */
	public static final String ID_HOMEPAGE_TAB = "v180_homepage_tab";
	
	//动态
	public static final String ID_NEWSTAB_CONTENT_CLICK = "v130_newsTab_content_click";
	public static final String ID_NEWSTAB_CONTENT_CARECLICK = "v130_newsTab_content_careClick";
	public static final String ID_CIRCLE_CONTENT_PV = "v120_circleContent_pv";
	public static final String ID_CIRCLECONTENT_POST_PV = "v130_circleContent_post_pv";
	public static final String ID_HOTCIRCLE_PV = "v130_hotCircle_pv";
	public static final String ID_HOTCIRCLE_POST_PV = "v130_hotCircle_post_pv";
	public static final String ID_NEWSTAB_GROUPNOTICE_CLICK = "v130_newsTab_groupNotice_click";
	public static final String ID_NEWSTAB_REQUEST_CLICK = "v130_newsTab_request_click";
	public static final String ID_NEWSTAB_MYNEWS_CLICK = "v130_newsTab_myNews_click";
	public static final String ID_NEWSTAB_BEGINCHAT_CLICK = "v130_newsTab_beginChat_click";
	//关注圈子
	public static final String ID_CARECIRCLE_CHANGECLICK = "v130_careCircle_changeClick";
	public static final String ID_CARECIRCLE_CIRCLE_PV = "v130_careCircle_circle_pv";
	
	
	
	//话题
	public static final String ID_TOPIC_MSG_QP = "v180_topic_msg_qp";
	/**
	 * This value differs from ID_mytopic_pv further down, so the two fields report as two separate
	 * events even though their names look alike.
	 */
	public static final String ID_MY_TOPIC_PV = "v181_myTopic_pv";
	public static final String ID_CHAT = "v180_chat";
	public static final String ID_GIRLS_DONGTAI_QP = "v180_girls_dongtai_qp";
	
	public static final String ID_FA_XING_RANK = "v220_faxing_rank";
	public static final String ID_FA_XING_LABEL_CLICK = "v220_faxing_label_click";

	/**
	 * Counter-style ids still go through one count call per occurrence. count keeps no running
	 * total, so any tally is formed only from the number of calls sent.
	 */
	public static final String ID_DELETED_COMMENT = "v180_deleted_comment";
	public static final String ID_CHATCLICK_TIMES = "v180_chatclick_times";
	public static final String ID_BLACKLIST_NUM = "v180_blacklist_num";
	public static final String ID_COPY = "v180_copy";
	public static final String ID_DELETE = "v180_delete";
	
	public static final String ID_HEART_FAVORITE = "v200_heart_fav";
	
	public static final String ID_AD_SHOUYE = "v180_ad_shouye";
	
	public static final String ID_AD_PINDAO = "v180_ad_pindao";
	
	/**
	 * Click and pv for the same placement are separate events. A rate between them has to be
	 * computed from both counts, e.g. 4 clicks over 200 pv gives 2%.
	 */
	public static final String ID_AD_QQ_CLICK = "v220_adQQ_click";
	public static final String ID_AD_QQ_PV = "v220_adQQ_pv";
	
	public static final String ID_CHAT_MSG_GRADE = "v191_chatmsg_grade";
	
	
	public static final String ID_YIMA_USEGUIDE_CLICK = "v190_yima_useguide_click";
	public static final String ID_CHAT_SHARE_CLICK = "v190_chatShare_click";
	
	public static final String ID_ASSISTANT_QUEST_CLICK = "v200_secretary_question";
	
	
	/**
	 * These four ids share one prefix but are sent independently; count does not check that a set
	 * or close follows a pv.
	 */
	public static final String ID_CODE_PV = "v180_code_pv";
	public static final String ID_CODE_SETCODE = "v180_code_setcode";
	public static final String ID_CODE_CLOSECODE = "v180_code_closecode";
	public static final String ID_CODE_ERROR = "v180_code_error";
	//search
	public static final String ID_SEARCH_SEARCH_PAGE = "v191_search_searchpage";
	/**
	 * Each search step has its own id, so a path through search shows up as a series of separate
	 * count calls, one per page or action.
	 */
	public static final String ID_SEARCH_SEARCH_RESULT_PAGE = "v191_search_searchresultpage";
	public static final String ID_SEARCH_SEARCH_RESULT_PV = "v191_searchresult_pv";
	public static final String ID_RETURN_SEARCH_RESULT_PAGE = "v191_return_searchresultpage";
	public static final String ID_RETURN_SEARCH_PAGE_NO = "v191_return_searchpage_no";
	public static final String ID_POST_LOCATION = "v180_post_location";
	public static final String ID_RELOCATION = "v191_relocation";
	public static final String ID_CHANGE_POSITION = "v191_change_position";
	
	//广告
	public static final String ID_ADVERTISING_CLICK = "v191_advertising_click";
	
	/**
	 * Related ids for one feature can sit in different blocks of this class; grouping in the file
	 * has no effect on how they are sent.
	 */
	public static final String ID_FIND_FA_XING = "v220_find_faxing_click";
	public static final String ID_FAXING_COLLECT = "v220_faxing_collect";
	public static final String ID_FIND_XIN_DONG = "v220_find_xindong";
	
	/**
	 * The plain at-friend id and the post and reply variants are distinct values, so a caller that
	 * wants both a total and a breakdown must send both.
	 */
	public static final String ID_AT_FRIEND = "v190_at_friend";
	public static final String ID_AT_FRIEND_POST = "v190_at_friend_post";
	public static final String ID_AT_FRIEND_REPLY = "v190_at_friend_reply";
	public static final String ID_WEIXIN_FRIENDS_CLICK = "v181_weixinFriends_click";
	public static final String ID_WEIXIN_CIRCLE_CLICK = "v181_weixinCircle_click";
	public static final String ID_TOPIC_FOCUS = "v180_topic_focus";
	
	public static final String ID_QUICK_SIGN = "v181_quicksign";
	public static final String ID_SEND_REQUEST = "v181_send_request";
	public static final String ID_PRIVACY_FRIENDS_REQUEST = "v180_privacy_friends_request";
	public static final String ID_PRIVACY_NEAR = "v180_privacy_near";
	public static final String ID_ADDGIRLSEC = "v180_addgirlsec";
	public static final String ID_RELATED_MOBILE = "v181_related_mobile";
	public static final String ID_ADD_WEIXIN_CLICK = "v181_addWeixin_click";
	public static final String ID_ADD_QQ_CLICK = "v181_addQQ_click";
	public static final String ID_ADD_ADDRESS_CLICK = "v181_addAddress_click";
	public static final String ID_ADD_QQ_SUC = "v181_addQQ_suc";
	public static final String ID_ADDRESS_FRIENDS = "v181_addressFriends";

	public static final String ID_TRADE = "v180_trade";
	/**
	 * Each share target has its own id, so the target is encoded in the id itself rather than
	 * passed as an extra. ID_SHARE_ALL_PV and ID_SHARE_CANCEL are separate events and are not
	 * summed from the target ids here.
	 */
	public static final String ID_SHARE_WX_SESSION = "v190_share_wx_session";
	public static final String ID_SHARE_WX_TIMELINE = "v190_share_wx_timeline";
	public static final String ID_SHARE_QQ = "v190_share_qq";
	public static final String ID_SHARE_QZONE = "v190_share_qzone";
	public static final String ID_SHARE_SINA = "v190_share_sina";
	public static final String ID_SHARE_GM_FRIEND = "v190_share_gm_friend";
	public static final String ID_SHARE_CANCEL = "v190_share_cancel";
	public static final String ID_SHARE_ALL_PV = "v190_shareAll_pv";
	public static final String ID_SYN_SHARE_POST = "v190_syn_share_post";
	//裙·话题管理
	public static final String ID_TOPIC_EDIT = "v180_topic_edit";
	/**
	 * Topic management actions each map to one id. The extra overloads can carry a topic value if
	 * one is needed, since these ids hold none.
	 */
	public static final String ID_TOPIC_DETAILS = "v180_topic_details";
	public static final String ID_TOPIC_TOP = "v180_topic_top";
	public static final String ID_TOPIC_HIDE = "v180_topic_hide ";
	public static final String ID_TOPIC_MEMBER = "v180_topic_member";
	public static final String ID_TOPIC_TALK = "v180_topic_talk";
	public static final String ID_TOPIC_CLICK = "v191_topic_click";
	public static final String ID_TOPIC_NUM_CARE_CLICK = "v220_topicnum_care_click";
	public static final String ID_TOPIC_NUM_EDIT_CLICK = "v220_topicnum_edit_click";
	//其他
	public static final String ID_COMMENTS_DELETE = "v210_comments_delete";
	/**
	 * Failure events go through the same count path as user actions; nothing here marks an id as
	 * an error, so errors are told apart only by their id value.
	 */
	public static final String ID_FILE_UPLOAD_FAILURE = "v210_file_upload_failure";
	public static final String ID_SECRETARY_BUTTON_CLICK = "v191_secretary_buttonclick";
	public static final String ID_VOICEMESSAGE_BACK = "v180_voiceMessage_back";
	public static final String ID_TAB_TOPIC_PV = "v200_tabtopic_pv";
	public static final String ID_CITY_FRIEND = "v180_city_friend";
	public static final String ID_SEARCH_FRIEND = "v180_search_friend";
	public static final String ID_REQUEST_FRIEND = "v180_request_friend";

	//群相关id
	public static final String ID_GROUP_BUILD = "v210_group_build";
	/**
	 * Group ids are plain constants like the rest. Build and invite-build are different values, so
	 * a group created from an invite is reported under its own id, not under ID_GROUP_BUILD.
	 */
	public static final String ID_GROUP_INVITE_BUILD = "v210_group_invite_build";
	
	public static final String ID_GROUP_MYGROUP = "v210_group_myGroup";
	public static final String ID_GROUP_CHAT_NOTICE = "v210_group_chat_notice";
	public static final String ID_GROUP_REPORT = "v210_group_report";
	public static final String ID_GROUP_QUIT = "v210_group_quit";
	public static final String ID_GROUP_DISMISS = "v210_group_dismiss";
	public static final String ID_GROUP_INVITE_GROUPDATA = "v210_group_invite_groupdata";
	public static final String ID_GROUP_NAME_EDIT = "v210_group_name_edit";
	public static final String ID_GROUP_LOCATION_EDIT  = "v210_group_location_edit";
	public static final String ID_GROUP_DATA_JOIN = "v210_group_data_join";
	public static final String ID_GROUP_BLACK = "v210_group_black";  
	public static final String ID_GROUP_REMOVE = "v210_group_remove";
	public static final String ID_GROUP_JOIN = "v210_group_join"; 
	public static final String ID_GROUP_MASTER = "v210_group_master";
	public static final String ID_GROUP_MEMBER_LIST = "v210_group_member_list";
	public static final String ID_GROUP_MESSAGEMIND = "v210_group_messageMind";
	public static final String ID_GROUP_DUIWAI_SHOW = "v210_group_duiwai_show";
	
	public static final String ID_GROUP_NUM = "v210_group_num";
	
	/**
	 * The news action ids below split accept, ignore, block, report and delete into separate
	 * events, one id per outcome of the same notice.
	 */
	public static final String ID_GROUP_NEWS = "v210_group_news";
	public static final String ID_GROUP_NEWS_BLACK = "v210_group_news_black";
	public static final String ID_GROUP_NEWS_REPORT = "v210_group_news_report";
	public static final String ID_GROUP_NEWS_INVITEACCEPT = "v210_group_news_inviteAccept";
	public static final String ID_GROUP_NEWS_INVITEIGNORE = "v210_group_news_inviteIgnore";
	public static final String ID_GROUP_NEWS_REQUESTACCEPT = "v210_group_news_requestAccept";
	public static final String ID_GROUP_NEWS_REQUESTIGNORE = "v210_group_news_requestIgnore";
	public static final String ID_GROUP_NEWS_DELETE = "v210_group_news_delete";
	
	public static final String ID_GROUP_NOTICE_PV = "v210_group_notice_pv";
	public static final String ID_GROUP_NOTICE_EDIT = "v210_group_notice_edit";
	
	/**
	 * The pv, accept, refuse and master ids are independent; count does not check that an accept
	 * or refuse follows a pv.
	 */
	public static final String ID_GROUP_QUNHUHUAN = "v210_group_qunhuhuan";
	public static final String ID_GROUP_HUHUAN_PV = "v210_group_huhuan_pv";
	public static final String ID_GROUP_HUHUAN_ACCEPT = "v210_group_huhuan_accept";
	public static final String ID_GROUP_HUHUAN_REFUSE = "v210_group_huhuan_refuse";
	public static final String ID_GROUP_HUHUAN_MASTER = "v210_group_huhuan_master";
	public static final String ID_GROUP_HOTLIST_PV = "v210_group_hotList_pv";
	public static final String ID_GROUP_HOTLIST_REFRESH = "v210_group_hotList_refresh";
	
	public static final String ID_GROUP_ADMINCLICK = "v210_group_adminClick";
	
	public static final String ID_GROUP_DATAPV = "v210_group_dataPv";
	public static final String ID_GROUP_SHENHE = "v210_group_shenhe";
	public static final String ID_GROUPNEWS_DELETE = "v210_groupNews_delete";
	
	public static final String ID_GROUP_SET_CLICK = "v210_group_set_click";
	public static final String ID_GROUP_HEADPIC_EDIT  = "v210_group_headPic_edit";
	
	public static final String ID_GROUP_VOICE_RECORDING  = "v210_group_voice_recording";
	public static final String ID_GROUP_VOICE_PLAY  = "v210_group_voice_play";
	
	public static final String ID_GIRLSREQ_DELETE = "v210_girlsReq_delete";
	/**
	 * Order pv, pay and detail ids are sent separately, so a drop between steps appears only by
	 * comparing their counts.
	 */
	public static final String ID_GOODS_ORDER_PV = "v190_goodsOrder_pv";
	public static final String ID_GOODS_ORDER_PAY = "v190_goodsOrder_pay";
	public static final String ID_GOODS_ORDER_DETAIL_PV = "v190_orderDetail_pv";
	public static final String ID_GOODS_ORDER_DETAIL_SUC_PV = "v190_orderDetail_sucpv";
	public static final String ID_VERSION_UD_NO_CLICK = "v190_versionUd_no_click";
	
	public static final String ID_POST_CLICK = "v191_post_click";
	public static final String ID_JINGPIN_DOWNLOAD = "v180_jingpin_download";
	public static final String ID_SUPPORT_US = "v190_support_us";
	// 评分
	public static final String ID_PING_FEN = "v220_pingfen";
	/**
	 * The prompt and each of its three answers have their own id. Nothing here enforces that an
	 * answer follows a prompt, so the four totals are independent.
	 */
	public static final String ID_PING_FEN_YES = "v220_pingfen_yes";
	public static final String ID_PING_FEN_NO = "v220_pingfen_no";
	public static final String ID_PING_FEN_LATER = "v220_pingfen_later";
	
	
	public static final String ID_SEARCH_CHANNEL_CLICK = "v200_search_channelpage";
	// 心动
	public static final String ID_TAB_HEART_PV = "v200_tabheart_pv";
	// 热点
	public static final String ID_TAB_HOT_PV = "v200_tabhot_pv";
	// 最新
	public static final String ID_TAB_NEW_PV = "v200_tabnew_pv";
	// 附近
	public static final String ID_TAB_NEARBY_PV = "v200_tabnearby_pv";
	// 图片
	public static final String ID_TAB_PICTURE_PV = "v220_tabpicture_pv";
	
	
	// 心动 
	public static final String ID_HEART_DETAIL_PV = "v200_heart_pv";
	/**
	 * Detail pv, reply and from are three separate events for the same feature; the source of a
	 * visit has to be sent explicitly with ID_HEART_FROM, not derived from the pv.
	 */
	public static final String ID_HEART_REPLY = "v200_heart_reply";
	public static final String ID_HEART_FROM = "v200_heart_from";
	// 回复排序
	public static final String ID_POST_REPLY_SORT = "v200_sort_click";
	// 话题 三个页面
	public static final String ID_TOPIC_TAB_CARE_PV = "v200_topic_tabcare_pv";
	/**
	 * One pv id per topic tab, so switching tabs is counted by whichever of the three ids the
	 * caller sends.
	 */
	public static final String ID_TOPIC_TAB_ALL_PV = "v200_topic_taball_pv";
	public static final String ID_TOPIC_TAB_HOT_PV = "v200_topic_tabhot_pv";
	
	
	//闺蜜圈打赏
	public static final String ID_GUIMI_POST_PV = "v190_guimi_post_pv";
	/**
	 * The post, success, reply and class-choice steps of this flow each have their own pv or click
	 * id.
	 */
	public static final String ID_GUIMI_POST_SUC_PV = "v190_guimi_postSuc_pv";
	public static final String ID_GUIMI_REPLY_CLICK = "v190_guimi_reply_click";
	public static final String ID_GUIMI_REPLY_SUC_PV = "v190_guimi_replySuc_pv";
	public static final String ID_GUIMI_CHOOSE_CLASS_PV = "v190_guimi_chooseClass_pv";
	
	/**
	 * The single switch for all three overloads. When false, count still writes its log line but
	 * skips StatService. Being static final, it cannot be changed at runtime; turning reporting
	 * off means editing this value.
	 */
	public static final boolean OPEN_MTA = true;
	
	/**
	 * Sends a custom event that carries only the id. The log line is written with SwitchLogger.e
	 * under tag MTA before the switch is checked, so it appears whether or not reporting is on.
	 * context goes straight to StatService and is not checked here.
	 */
	public static void count(Context context, String id) {
		SwitchLogger.e("MTA", "MTA上报 id = "+id);
		if (OPEN_MTA) {
			StatService.trackCustomEvent(context, id);
		}
	}
	
	/**
	 * Same flow as the id-only overload, plus one free-form string that is logged and forwarded
	 * after the id. For ID_HOMEPAGE_TAB and extra "2" the log reads MTA上报 id = v180_homepage_tab ,
	 * extra = 2; a null extra is logged as the text null by string concatenation.
	 */
	public static void count(Context context, String id, String extraString) {
		SwitchLogger.e("MTA", "MTA上报 id = "+id +" , extra = "+extraString);
		if (OPEN_MTA) {
			StatService.trackCustomEvent(context, id, extraString);
		}
	}
	
	/**
	 * Sends a key/value event with the whole Properties map, but the log line shows only four
	 * keys: type, position, anonymity and pindao. Any other key is still sent yet left out of the
	 * log, so the log is not a full record of what was reported.
	 */
	public static void count(Context context, String id, Properties prop) {
		// For id v180_post and prop {position=3, type=1} the message becomes MTA上报 id =
		// v180_post(type:1)(position:3). Keys are appended in the fixed order below, not in the
		// map's own order, and absent keys add nothing.
		String message = "MTA上报 id = "+id;
		// prop must be non-null: addString calls containsKey on it, so a null map throws
		// NullPointerException here, before anything is logged or sent.
		message+=addString(prop, "type");
		message+=addString(prop, "position");
		message+=addString(prop, "anonymity");
		message+=addString(prop, "pindao");
		SwitchLogger.e("MTA", message);
		if (OPEN_MTA) {
			StatService.trackCustomKVEvent(context, id, prop);
		}
	}
	
	/**
	 * Formats one entry as (key:value), or returns an empty string when the key is absent, so
	 * count can append it unconditionally. It only reads prop and never modifies it.
	 */
	public static String addString(Properties prop, String key) {
		// containsKey looks only at this map's own entries, while getProperty returns a String
		// value and otherwise falls back to defaults. A key stored with a non-String value and no
		// defaults therefore yields (key:null), and a key found only in defaults is skipped.
		if (prop.containsKey(key)) {
			return "("+key+":"+prop.getProperty(key)+")";
		} else {
			return "";
		}
	}
	
	//我的 
	public static final String ID_myprofile_pv = "v180_myprofile_pv";
	/**
	 * Ids below use the same count overloads. Where a field name copies its value, editing one
	 * does not update the other, and only the value is sent.
	 */
	public static final String ID_set_pv = "v180_set_pv";
	public static final String ID_mypost_pv = "v180_mypost_pv";
	public static final String ID_myfav_pv = "v180_myfav_pv";
	public static final String ID_nav_gms = "v180_nav_gms";
	/**
	 * The four nav ids are separate events, one per bottom entry, so a tap on each is reported
	 * under its own id.
	 */
	public static final String ID_nav_find = "v180_nav_find";
	public static final String ID_nav_me = "v180_nav_me";
	public static final String ID_nav_chat = "v180_nav_chat";
	public static final String ID_mlmj_pv = "v180_mlmj_pv";
	/**
	 * The article pv, fav, collect and share ids are all separate events for the same content.
	 */
	public static final String ID_mlmj_articlePv = "v180_mlmj_articlePv";
	public static final String ID_mlmj_fav = "v180_mlmj_fav";
	public static final String ID_girlsReq_pv = "v180_girlsReq_pv";
	public static final String ID_mlmj_collect = "v180_mlmj_collect";
	public static final String ID_mlmj_share = "v180_mlmj_share";
	
	// 同城
	public static final String ID_tongcheng_pv = "v180_tongcheng_pv";
	public static final String ID_topic_pv = "v180_topic_pv";
	public static final String ID_mytopic_pv = "v180_mytopic_pv";
	//关心
	public static final String ID_CARE_BUTTON = "v180_care_button";
	// 评论
	public static final String ID_comments_pv = "v180_comments_pv";
	//翻翻-->查看更多资料 
	public static final String ID_allProfile_pv = "v180_allProfile_pv";
	
	public static final String ID_TOPIC_DETAIL_MORE = "v180_topic_detail_more";
	
	/**
	 * The jingqiNum, symptomNum and useTimes names read like counts, but count only sends the id;
	 * any number has to be passed by the caller through the extra string or Properties overload.
	 */
	public static final String ID_yima_jingqiNum = "v180_yima_jingqiNum";
	public static final String ID_yima_symptomNum = "v180_yima_symptomNum";
	public static final String ID_yima_useTimes = "v180_yima_useTimes";
	public static final String ID_yima_set = "v180_yima_set";
	//girls
	public static final String ID_girls_pv = "v180_girls_pv";
	public static final String ID_mygirls_pv = "v180_mygirls_pv";
	/**
	 * The v181 and v180 ids in this block are all distinct values, so adding, deleting and
	 * searching girls are each reported under their own id.
	 */
	public static final String ID_SEARCH_GIRLS = "v181_searchGirls";
	public static final String ID_ADDGIRLS_CLICK = "v180_addgirls_click";
	public static final String ID_DELETE_GIRLS = "v180_delete_girls";
	public static final String ID_GIRLS_REQ_CLICK = "v181_girlsReq_click";
	public static final String ID_GIRLS_TOPIC_CLICK = "v181_girlsTopic_click";
	public static final String ID_GIRLS_TOPIC_PV = "v181_girlsTopic_pv";
	
	public static final String ID_INFORM_PERSON = "v180_inform_person";
	
	//分享
	public static final String ID_LOVE_SHARE = "v180_love_share";
	/**
	 * The share, score-share and score-click ids are separate for both the love and sign-in flows,
	 * giving six independent events.
	 */
	public static final String ID_LOVE_SCORE_SHARE = "v180_love_score_share";
	public static final String ID_LOVE_SCORE_CLICK = "v180_love_score_click";
	public static final String ID_SIGNIN_SHARE = "v180_signin_share";
	public static final String ID_SIGNIN_SCORE_SHARE = "v180_signin_score_share";
	public static final String ID_SIGNIN_SCORE_CLICK = "v180_signin_score_click";
	
	// Menu left 侧滑菜单
	public static final String ID_MENU_SET = "v180_menu_set";
	/**
	 * One id per side-menu entry; sign-out is reported like any other tap, by its own count call.
	 */
	public static final String ID_MENU_FEEDBACK = "v180_menu_feedback";
	public static final String ID_MENU_SIGNOUT = "v180_menu_signOut";
	
	//Profile
	public static final String ID_tab_class = "v180_tab_class";
	
	/**
	 * ID_PROFILE and ID_PRO_TAB are different values, so opening a profile and switching its tab
	 * count as separate events.
	 */
	public static final String ID_PROFILE = "v180_profile";
	public static final String ID_PRO_TAB = "v180_pro_tab";
	
	public static final String ID_MAKEFRIEND_SUCESS = "v180_makefriend_sucess";
	
	public static final String ID_PUSH_SHOW = "v180_push_show";
	/**
	 * Show and click are reported as two events, and a click-through rate is their ratio, e.g. 30
	 * clicks over 600 shows is 5%.
	 */
	public static final String ID_PUSH_CLICK = "v180_push_click";
	
	  public static final String ID_CLASS ="v180_class";
	  
	// for Post
	// 发帖
	public static final String ID_POST = "v180_post";
	/**
	 * Each kind of post has its own id alongside the plain ID_POST, so a caller that wants both a
	 * total and a per-kind count must send both ids.
	 */
	public static final String ID_POST_TAOHUO ="v180_post_taohuo";
	public static final String ID_POST_GENTIE = "v180_post_gentie";
	public static final String ID_POST_HUATI = "v180_post_huati";
	public static final String ID_POST_BUTTON = "v180_post_button";
		//PV
		public static final String ID_POST_PV = "v180_post_pv";
		/**
		 * This block is indented one level deeper, but these are still top-level static fields of
		 * MtaNewCfg, not members of a nested type.
		 */
		public static final String ID_POST_FAV = "v180_post_fav"; // 收藏
		public static final String ID_POST_SHARE = "v180_post_share";
		public static final String ID_REPLY = "v180_reply"; // 回复
		public static final String ID_SCORE_DES = "v180_score_des";
		
		public static final String ID_TOPIC_FAV = "v180_topic_fav"; // 收藏
		public static final String ID_PIC_MORE = "v180_pic_more"; 
		public static final String ID_PIC_PV = "v180_pic_pv";
		public static final String ID_PIC_PLAY = "v180_pic_play";
		/**
		 * The picture ids split viewing, playing, opening the original and the more-menu actions
		 * into separate events.
		 */
		public static final String ID_PIC_ORIGIN = "v180_pic_origin";
		public static final String ID_PIC_MORE_SHARE = "v180_pic_more_share";
		public static final String ID_PIC_MORE_DOWN = "v180_pic_more_down";
		public static final String ID_PIC_MORE_SENT = "v180_pic_more_sent";
		public static final String ID_TAOHUO = "v180_taohuo"; // 跳转购买
		public static final String ID_POSTDETAIL_MORE = "v180_postDetail_more"; 
		public static final String ID_POSTDETAIL_LOVELIST = "v180_postDetail_lovelist";
		
		// for shop
		public static final String ID_SHOP_DUIWAICLICK = "v180_shop_duiwaiClick";
		public static final String ID_SHOP_GSCLICK = "v180_shop_gsClick";
		/**
		 * Cash, message, and the success and failure outcomes of payment are separate ids, so a
		 * payment result must be reported by choosing between the sucess and fail constants.
		 */
		public static final String ID_SHOP_ORDER_CASH = "v180_shop_order_cash";
		public static final String ID_SHOP_ORDER_MESSAGE = "v180_shop_order_message";
		public static final String ID_SHOP_ALIPAY_SUCESS = "v180_shop_alipay_sucess";
		public static final String ID_SHOP_ALIPAY_FAIL = "v180_shop_alipay_fail";
		
		/**
		 * The shop click, share and goods ids below are independent of the ID_SHOP_GOODS_ORDER and
		 * order ids above; nothing links one step to the next.
		 */
		public static final String ID_SHOP_SHOPCLICK = "v180_shop_shopClick";
		public static final String ID_SHOP_SHARECLICK = "v180_shop_shareClick";
		public static final String ID_SHOP_TAOHUOCLICK = "v180_shop_taohuoClick";
		public static final String ID_SHOP_GOODSCLICK = "v180_shop_goodsClick";
		public static final String ID_SHOP_GOODSADD = "v180_shop_goodsAdd";
		public static final String ID_SHOP_GOODSBUY = "v180_shop_goodsBuy";
		public static final String ID_SHOP_GOODS_PV = "v180_shop_goods_pv";
		public static final String ID_SHOP_GOODS_FAV = "v180_shop_goods_fav";
		public static final String ID_SHOP_COLLECT = "v180_shop_collect";
		public static final String ID_SHOP_SHARE = "v180_shop_share";
		public static final String ID_SHOP_GOODS_SHARE = "v180_shop_goods_share";
		public static final String ID_SHOP_GOODS_ORDER = "v180_shop_goods_order";
		/**
		 * The secretary ids mix send and description views; ID_SECRETARY_BUTTON_CLICK and
		 * ID_SECRETARY_HOMEPAGE_PV elsewhere in the class are further distinct values for the same
		 * feature.
		 */
		public static final String ID_SECRETARY_SEND = "v191_secretary_send";
		public static final String ID_SECRETARY_PRIVACY_DES = "v191_secretary_privacy_des";
		public static final String ID_SECRETARY_SCORE_DES = "v191_secretary_score_des";
		public static final String ID_SECRETARY_SPEECH_STANDARD = "v191_secretary_speech_standard";
		public static final String ID_SECRETARY_HISTORY_NOTICE = "v191_secretary_history_notice";
		
		public static final String ID_SECRETARY_HOMEPAGE_PV = "v191_secretaryhomepage_pv";
		public static final String ID_ABOUT_PV = "v180_about_pv";
		/**
		 * The taohuo ids here are separate from ID_POST_TAOHUO and ID_TAOHUO above.
		 * ID_TAOHU_REPLY's value lacks the final o, so it does not share a prefix with the rest of
		 * this block.
		 */
		public static final String ID_TAOHUO_PV = "v180_taohuo_pv";
		public static final String ID_TAOHUO_FAV = "v180_taohuo_fav";
		public static final String ID_TAOHU_REPLY = "v180_taohu_reply";
		public static final String ID_TAOHUO_SHARE = "v180_taohuo_share";
		public static final String ID_TAOHUO_COLLECT = "v180_taohuo_collect";
		public static final String ID_TAOHUO_NOTICE = "v180_taohuo_notice";
		public static final String ID_TAOHUO_POST_PV = "v180_taohuo_post_pv";
		public static final String ID_TAOHUO_BUYAD = "v180_taohuo_buyAd";
	
}
