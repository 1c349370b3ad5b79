/*
 * Parses one config JSON object into six sections: categories, feed texts and images, report
 * types, chat settings, user report types and maintenance settings. Each section has its own
 * static parse method that reads the same root object and throws JSONException on a missing
 * required key; parse calls them in turn and builds BackendCfgMix only when all six succeed,
 * otherwise it logs and returns null. The address is built on HOST_GMS rather than HOST.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.mix;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendCfgMix implements IBackendCfg{
	private static final String LOG_TAG = BackendCfgMix.class.getSimpleName();
	private static IBackendCfgUpdatedHandler _cfgUpdatedhandler = null;

	/**
	 * id and name are required in the JSON; level falls back to 0 and desc to an empty string when
	 * absent, via optInt and optString.
	 */
	public static class Category {
		public String id;
		public String name;
		public int level;
		public String desc;
		public Category(String id, String name, int level, String desc) {
			this.id = id;
			this.name = name;
			this.level = level;
			this.desc = desc;
		}
	}
	
	public static class ReportType{
		public String type;
		public String desc;
		
		public ReportType(String type, String desc){
			this.type = type;
			this.desc = desc;
		}
	}
	
	/**
	 * Same shape as ReportType but filled from report_user_types instead of report_types.
	 */
	public static class ReportUserType{
		public String type;
		public String desc;
		
		public ReportUserType(String type, String desc){
			this.type = type;
			this.desc = desc;
		}
	}
	
	
	//系统维护配置
	public static class Maintence{
		/**
		 * Default text that parseMaintence always overwrites with sys.upgrade.tips; wakeupUser
		 * stays 0 and defaultTab stays null when their keys are missing.
		 */
		public String tip = "亲，闺蜜圈维护升级中~，暂时无法使用，请稍后再来~";
		public int wakeupUser = 0;
		public String defaultTab;
	}
	
	//聊天配置
	public static class Chat{
		/**
		 * All three ints are required by parseChat. parseChat fills keyWord and tip in the same
		 * loop step, word group i beside tip i.
		 */
		public int pullInterval;
		public int sendMsgInterval;
		public int chatWindowMaxNum;
		public List<ArrayList<String>> keyWord = new LinkedList<ArrayList<String>>();
		public ArrayList<String> tip = new ArrayList<String>();  
	}
	
	/**
	 * Each array holds the JSON array's strings in order, and an empty JSON array gives a
	 * zero-length array; the wx_ arrays come from the weixin sub-object.
	 */
	public static class Feed{
		public String[] title;
		public String[] summary;
		public String[] desc;
		public String[] imgs;
		public String downloadUrl;
		public String[] wx_title;
		public String[] wx_summary;
		public String[] wx_desc;
		public String wx_downloadUrl;
	}

	private static final String CFG_URL = ServerCfg.HOST_GMS + "/v1/config/latest.json";
	
	private List<Category> _categoryList;
	private List<ReportType> _reportTypeList;
	private Feed _feed;
	private Chat _chat;
	private List<ReportUserType> _reportUserTypeList;
	private Maintence _maintence;
	
	public BackendCfgMix(
					List<Category> categoryList,
					Feed feed,
					List<ReportType> reportTypeList,
					Chat chat,
					List<ReportUserType> reportUserTypeList,
					Maintence maintence){
		_categoryList = categoryList;
		_feed = feed;
		_reportTypeList = reportTypeList;
		_chat = chat;
		_reportUserTypeList = reportUserTypeList;
		_maintence = maintence;
	}
	public List<ReportUserType> getReportUserTypeList(){
		return _reportUserTypeList;
	}
	
	public Chat getChat(){
		return _chat;
	}
	
	public Feed getFeed(){
		return _feed;
	}
	
	public List<Category> getCategory(){
		return _categoryList;
	}
	
	public List<ReportType> getReportTypeList(){
		return _reportTypeList;
	}
	
	public Maintence getMaintence(){
		return _maintence;
	}
	
	/**
	 * Requires sys and sys.upgrade.tips. wakeupUser is read as sys.wakeupUser.active through
	 * optInt, so it is 0 both when wakeupUser is absent and when it lacks active; defaultTab is
	 * set only if default_index exists.
	 */
	public static Maintence parseMaintence(JSONObject jsonData)throws JSONException{
		Maintence maintence = new Maintence();
		
		JSONObject sysJson = jsonData.getJSONObject("sys");
		SwitchLogger.d("BackendCfgMix.Parse()", "json = " + sysJson);
		
		maintence.tip = sysJson.getJSONObject("upgrade").getString("tips");
		if(sysJson.has("wakeupUser")){
			// has() only checks presence: if wakeupUser is not an object, getJSONObject throws and
			// the whole parse returns null.
			maintence.wakeupUser = sysJson.getJSONObject("wakeupUser").optInt("active");
		}else{
			maintence.wakeupUser = 0;
		}
		if(sysJson.has("default_index")){
			maintence.defaultTab = sysJson.getString("default_index");
			ULog.d("m=" + maintence.defaultTab);
		}else{
			ULog.d("kkkkkkkkkkkkkkk");
		}
		return maintence;
	}
	
	/**
	 * Each key of report_types becomes a type and its string value the desc; the list is then
	 * sorted by the key's integer value, so keys "10" and "2" yield 2 then 10 rather than the
	 * string order 10, 2. Keys must be decimal integers, or parseInt throws NumberFormatException,
	 * which is not a JSONException.
	 */
	public static List<ReportType> parseReportTypeList(JSONObject jsonData)throws JSONException{
		List<ReportType> reportTypeList = new ArrayList<BackendCfgMix.ReportType>();
		JSONObject reportTypeJson = jsonData.getJSONObject("report_types");
		Iterator<?> iterator = reportTypeJson.keys();
		String type,desc;
		while(iterator.hasNext()){
			type = (String)iterator.next();
			desc = reportTypeJson.getString(type);
			reportTypeList.add(new ReportType(type,desc));
			SwitchLogger.d(LOG_TAG, "report type, type="+type+", desc="+desc);
		}
		Comparator<ReportType> cmp = new Comparator<ReportType>() {
			@Override
			public int compare(ReportType a, ReportType b) {
				return Integer.parseInt(a.type) - Integer.parseInt(b.type);
			}
		};
		Collections.sort(reportTypeList, cmp);
		return reportTypeList;
	}
	
	/**
	 * Same steps as parseReportTypeList applied to report_user_types, with the same integer-key
	 * rule.
	 */
	public static List<ReportUserType> parseReportUserTypeList(JSONObject jsonData)throws JSONException{
		List<ReportUserType> reportUserTypeList = new ArrayList<BackendCfgMix.ReportUserType>();
		JSONObject reportUserTypeJson = jsonData.getJSONObject("report_user_types");
		Iterator<?> iterator = reportUserTypeJson.keys();
		String type,desc;
		while(iterator.hasNext()){
			type = (String)iterator.next();
			desc = reportUserTypeJson.getString(type);
			reportUserTypeList.add(new ReportUserType(type,desc));
			SwitchLogger.d(LOG_TAG, "report user type, type="+type+", desc="+desc);
		}
		Comparator<ReportUserType> cmp = new Comparator<ReportUserType>() {
			@Override
			public int compare(ReportUserType a, ReportUserType b) {
				return Integer.parseInt(a.type) - Integer.parseInt(b.type);
			}
		};
		Collections.sort(reportUserTypeList, cmp);
		return reportUserTypeList;
	}
	
	/**
	 * Every key read here is required: title, summary, desc, imgs and urls.download under feed,
	 * and title, summary and desc under feed.weixin; any one missing throws and fails the whole
	 * parse.
	 */
	public static Feed parseFeed(JSONObject jsonData)throws JSONException{
		JSONObject feedJson = jsonData.getJSONObject("feed");
		Feed feed = new Feed();
		JSONArray title = feedJson.getJSONArray("title");
		feed.title = new String[title.length()];
		for(int i=0;i<title.length();i++)
			feed.title[i] = title.getString(i);
		JSONArray summary = feedJson.getJSONArray("summary");
		feed.summary = new String[summary.length()];
		for(int i=0;i<summary.length();i++)
			feed.summary[i] = summary.getString(i);
		JSONArray desc = feedJson.getJSONArray("desc");
		feed.desc = new String[desc.length()];
		for(int i=0;i<desc.length();i++)
			feed.desc[i] = desc.getString(i);
		JSONArray imgs = feedJson.getJSONArray("imgs");
		feed.imgs = new String[imgs.length()];
		for(int i=0;i<imgs.length();i++)
			feed.imgs[i] = imgs.getString(i);
		feed.downloadUrl = feedJson.getJSONObject("urls").getString("download");
		JSONObject wx = feedJson.getJSONObject("weixin");
		JSONArray wx_title = wx.getJSONArray("title");
		feed.wx_title = new String[wx_title.length()];
		for(int i=0;i<wx_title.length();i++)
			feed.wx_title[i] = wx_title.getString(i);
		JSONArray wx_summary = wx.getJSONArray("summary");
		feed.wx_summary = new String[wx_summary.length()];
		for(int i=0;i<wx_summary.length();i++)
			feed.wx_summary[i] = wx_summary.getString(i);
		JSONArray wx_desc = wx.getJSONArray("desc");
		feed.wx_desc = new String[wx_desc.length()];
		for(int i=0;i<wx_desc.length();i++)
			feed.wx_desc[i] = wx_desc.getString(i);
		feed.wx_downloadUrl = feedJson.getJSONObject("urls").getString("download");

		return feed;
	}
	
	/**
	 * pullInterval, sendMsgInterval and chatWindowMaxNum are required and their failure
	 * propagates; the alert part is optional, since its JSONException is caught and logged,
	 * leaving keyWord and tip with whatever pairs were added before the failure.
	 */
	public static Chat parseChat(JSONObject jsonData)throws JSONException{
		Chat chat = new Chat();
		JSONObject jsonChat = jsonData.getJSONObject("chat");
		chat.pullInterval = jsonChat.getInt("pullInterval");
		chat.sendMsgInterval = jsonChat.getInt("sendMsgInterval");
		chat.chatWindowMaxNum = jsonChat.getInt("chatWindowMaxNum");
		try{
			JSONObject alert = jsonChat.getJSONObject("alert");
			JSONArray words = alert.getJSONArray("words");
			JSONArray tips = alert.getJSONArray("tips");
			// Stops at the shorter array, so three word groups with two tips give only two pairs
			// and the third group is dropped.
			for(int i=0;i<words.length() && i<tips.length();i++){
				JSONArray wordArr = words.getJSONArray(i);
				ArrayList<String> wordList = new ArrayList<String>();
				for(int j=0;j<wordArr.length();j++){
					wordList.add(wordArr.getString(j));
				}
				chat.keyWord.add(wordList);
				chat.tip.add(tips.getString(i));
			}
		}catch(JSONException ex){
			SwitchLogger.e(ex);
		}
		return chat;
	}
	
	/**
	 * Keeps the order of the categories array; an element that is not an object, or lacks id or
	 * name, throws and fails the whole parse.
	 */
	public static List<Category> parseCategoryList(JSONObject jsonData)throws JSONException{
		List<Category> categoryList = new ArrayList<Category>(); 
		
		JSONArray categoryArr = jsonData.getJSONArray("categories");
		
		for(int i=0;i<categoryArr.length();i++){
			JSONObject c = categoryArr.getJSONObject(i);
			
			String id = c.getString("id");
			String name = c.getString("name");
			int level = c.optInt("level");
			String desc = c.optString("desc");
			
			SwitchLogger.d(LOG_TAG, "normal category,id=" + id+",name="+name+",level="+level+",desc="+desc);
			
			categoryList.add(new Category(id, name, level,desc));
		}
		return categoryList;
	}
	
	/**
	 * Calls the six section parsers in a fixed order on the same root; the first JSONException
	 * stops the rest, is logged, and the result is null, so callers get either a full config or
	 * null. Null input returns null without logging.
	 */
	public static BackendCfgMix parse(JSONObject jsonData) {
		BackendCfgMix mix;
		if(jsonData == null)
			mix = null;
		else{
			try{
				List<Category> categoryList = parseCategoryList(jsonData);
				Feed feed = parseFeed(jsonData);
				List<ReportType> reportTypeList = parseReportTypeList(jsonData);
				Chat chat = parseChat(jsonData);
				List<ReportUserType> reportUserTypeList = parseReportUserTypeList(jsonData);
				Maintence maintence = parseMaintence(jsonData);
				
				mix = new BackendCfgMix(categoryList, feed, reportTypeList, chat, reportUserTypeList, maintence);
			} catch (JSONException e) {
				SwitchLogger.e(e);
				mix = null;
			}	
		}
		
		return mix;
	}
	
	public static IBackendCfgUpdatedHandler createCfgUpdatedHandler(){
		if(_cfgUpdatedhandler == null){
			_cfgUpdatedhandler = new BackendCfgMixUpdatedHandler();
		}
		return _cfgUpdatedhandler;
	}
	
	public static String createUrl(){
		String cfgUrl = CFG_URL + "?type=199";
		return cfgUrl;
	}
	
}
