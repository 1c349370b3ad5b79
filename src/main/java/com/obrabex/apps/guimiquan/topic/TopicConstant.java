/*
 * Gathers the server endpoints for validating, creating, editing and autocompleting topics and for
 * fetching hot topic titles. Each URL is built by appending a path to ServerCfg.HOST when the
 * class loads. The class also holds a limit for topic content.
 */
package com.obrabex.apps.guimiquan.topic;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;

public class TopicConstant {
	
	/**
	 * 验证话题是否存在
	 */
	public static final String CREATE_TITLE_VALIDATE_EXIST_URL = ServerCfg.HOST + "/mobi/v3/topic/validate_title.json";
	
	
	/**
	 * 创建话题下一步时的验证
	 */
	public static final String CREATE_TOPIC_VALIDATE_NEXT_URL = ServerCfg.HOST + "/mobi/v3/topic/validate_topics_add.json";

	
	/**
	 * 编辑话题时验证编辑的信息
	 */
	public static final String EDIT_TOPIC_VALIDATE_NEXT_URL = ServerCfg.HOST + "/mobi/v3/my/validate_topic_edit.json";

	
	/**
	 * 创建话题
	 */
	public static final String CREATE_TOPIC_URL = ServerCfg.HOST + "/mobi/v5/topic/add.json";

	
	/**
	 * 编辑话题
	 */
	public static final String EDIT_TOPIC_URL = ServerCfg.HOST + "/mobi/v5/my/topic_edit.json";

	
	/**
	 * 输入话题的时候，对于类似话题的获取
	 */
	public static final String CREATE_TOPIC_SELECT_URL = ServerCfg.HOST + "/mobi/v3/topic/autocomplete.json";

	
	/**
	 * 获取热门话题标题
	 */
	public static final String HOT_TOPIC_TITLE_URL = ServerCfg.HOST + "/mobi/v4/topic/hot_topic.json";
	
	/**
	 * A shared content bound of 140; nothing in this class applies it.
	 */
	public static final int TOPIC_CONTENT_LIMIT = 140;
}
