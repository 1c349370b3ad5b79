/*
 * Holds shared constants: integer request codes for lists, tabs and screens, string keys for
 * cached data, and the backend host copied from ServerCfg.HOST.
 */
package com.obrabex.apps.guimiquan.guimishuo.common;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;

public class GmsValue {
	//request_code
	public static final int REQUESTCODE_TAB_COMMON		= 0;
	/**
	 * The first group numbers tab and zone requests from 0 to 7.
	 */
	public static final int REQUESTCODE_TAB_DIGEST		= 1;
	public static final int REQUESTCODE_TAB_LATEST		= 2;
	public static final int REQUESTCODE_TAB3			= 3;
	public static final int REQUESTCODE_TAB_MYSPEECH_POST			= 4;
	public static final int REQUESTCODE_TAB_MYSPEECH_REPLY			= 5;
	public static final int REQUESTCODE_TAB_MYCOLLECTION			= 6;
	public static final int REQUESTCODE_ZONE						= 7;
	
	/**
	 * The second group continues the numbering from 8 upward.
	 */
	public static final int REQUESTCODE_COMMON_LIST					= 8;
	public static final int REQUESTCODE_TOPIC_LIST                  = 9;
	public static final int REQUESTCODE_CHANNEL						= 10;
	public static final int REQUESTCODE_FRIEND_TRENDS				= 11;
	public static final int REQUESTCODE_TOPIC_MESSAGE				= 12;
	public static final int REQUESTCODE_MY_COLLECTION			    = 13;
	public static final int REQUESTCODE_MY_SPEECH_TAB1			    = 14;
	public static final int REQUESTCODE_MY_SPEECH_TAB2			    = 15;
	public static final int REQUESTCODE_TOPIC_TRENDS			    = 16;
	public static final int REQUESTCODE_CITY_TRENDS				    = 17;
	public static final int REQUESTCODE_SHOP_CHANNEL				= 18;
	public static final int REQUESTCODE_CITY_TRENDS_CHOOSE_CITY		= 19;
	public static final int REQUESTCODE_DIGEST_TOPIC_LIST			= 20;
	public static final int REQUESTCODE_TOPIC_DETAIL_LIST			= 21;
	public static final int REQUESTCODE_FRIEND_FOCUS_TOPIC			= 22;
	public static final int REQUESTCODE_NEAR_POST                   = 23;
	public static final int REQUESTCODE_SEARCH_POST                 = 24;
	/**
	 * Numbers here are not strictly sequential: 25 and 26 are skipped, and 13 also appears above.
	 */
	public static final int REQUESTCODE_TAB_HOT                     = 13;
	public static final int REQUESTCODE_USER_REGISTER               = 27;
	public static final int REQUESTCODE_SET_LABEL                	= 28;

	//deadname
	public static final String	DEAD_NAME_MYSPEECH_TAB1				= "DEAD_NAME_MYSPEECH_TAB1_NEW";
	/**
	 * These strings are stored names for saved state, each ending in _NEW, unlike the topic entry
	 * below.
	 */
	public static final String	DEAD_NAME_MYSPEECH_TAB2				= "DEAD_NAME_MYSPEECH_TAB2_NEW";
	public static final String	DEAD_NAME_MYCOLLECTION_TAB1			= "DEAD_NAME_MYCOLLECTION_TAB1_NEW";
	public static final String	DEAD_NAME_MYCOLLECTION_TAB2			= "DEAD_NAME_MYCOLLECTION_TAB2_NEW";
	
	/**
	 * This name has no _NEW suffix.
	 */
	public static final String	DEAD_NAME_GMS_MORE_TOPIC				= "DEAD_NAME_GMS_MORE_TOPIC";
	
    // 后台接口
	public static final String		HOST					= ServerCfg.HOST;
}
