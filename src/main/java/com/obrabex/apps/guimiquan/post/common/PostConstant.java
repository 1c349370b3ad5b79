/*
 * Shared constants for the post screens: activity request codes, counts and size limits, a
 * temporary picture path, and server endpoints formed by appending paths to ServerCfg.HOST.
 */
package com.obrabex.apps.guimiquan.post.common;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;

public class PostConstant {
	/**
	 * The request codes 1000 through 1005 and 10 are all distinct, so a returned result identifies
	 * which request it answers.
	 */
	public static final int POST_TO_DETAIL_REQUEST_CODE = 1000;
	public static final int POST_INDEX_TO_TYPE_REQUEST_CODE = 1003;
	public static final int TOPIC_TYPE_TO_DETAIL_REQUEST_CODE = 1002;
	public static final int AT_FREINDS_REQUEST_CODE = 1005;
	public static final int POST_BUSINESS_REQUEST = 10;
	public static final int POST_DEFAULT_TYPE = 2;
	public static final int POST_PIC_MAX_NUM = 9;
	/**
	 * 4*1024*1024 is evaluated as an int and then widened to long, giving 4194304 bytes.
	 */
	public static final long PIC_MAX_SIZE = 4*1024*1024;
	public static final int POST_TOPIC_TYPE = 1;
	public static final int POST_SHARE_TO_WX_FRIENDS = 1;
	public static final String POST_TOPIC_ENTITY_KEY = "post_topic_entity_key";
	public static final String POST_TEMP_BIG_PIC_PATH = "/guimishuo/tempPic/bigTempPic/";
	/**
	 * Each URL is built once from ServerCfg.HOST together with a fixed path. Every endpoint below
	 * follows the same pattern.
	 */
	public static final String POST_UPLOAD_IMG = ServerCfg.HOST + "/upload/images.json";
	public static final String POST_ADD_URL = ServerCfg.HOST + "/mobi/v5/stream/threads_add.json";
	public static final String POST_ADD_CONTENT_VERTFY = ServerCfg.HOST + "/mobi/v3/stream/validate_threads_add.json";
	public static final String POST_REPLY_URL = ServerCfg.HOST + "/mobi/v5/stream/posts_add.json";
	public static final int TEXT_LIMIT_POST_MAX_LENGTH = 1024;
	public static final int TEXT_LIMIT_REPLY_MAX_LENGTH = 512;
	
	public static final int TOPIC_DETAIL_TO_POST_REQUEST_CODE = 1004;
	
	public static final int MAX_PIC_WIDTH = 100;
	public static final int MAX_PIC_HEIGHT = 100;
}
