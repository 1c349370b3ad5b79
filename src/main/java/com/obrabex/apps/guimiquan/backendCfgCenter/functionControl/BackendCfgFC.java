/*
 * Turns a config JSON object into on/off switches for five user actions plus a notice text. parse
 * walks disaster_recovery.close, copies each string under items into a FunctionEnable flag and
 * close.desc into its message, then wraps the result; it returns null for null input or when any
 * required key is missing or of the wrong type. createUrl only builds an address string, and
 * createCfgUpdatedHandler lazily builds one handler and keeps it in a static field shared by every
 * caller.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.functionControl;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendCfgFC implements IBackendCfg{
	private static final String LOG_TAG = BackendCfgFC.class.getSimpleName();
	private static IBackendCfgUpdatedHandler _cfgUpdatedhandler = null;
	
	/**
	 * Holds the raw flag strings; its setters are private, so within the shown code only parse
	 * fills them. Each getter reports enabled unless its flag is exactly "1": null (never set)
	 * gives true, "0" gives true, "1" gives false.
	 */
	public static class FunctionEnable {
		private String _postGmsFlag;
		private String _replyGmsFlag;
		private String _postTopicFlag;
		private String _editTopicFlag;
		private String _editMineInfoFlag;

		/**
		 * Default message, kept only until setTipsMsg runs; parse replaces it with close.desc
		 * before the object is handed out.
		 */
		private String _tipsMsg = "\u673a\u5668\u6545\u969c\uff0c\u8be5\u529f\u80fd\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528";

		private void setTipsMsg(String tipsMsg) {
			_tipsMsg = tipsMsg;
		}

		private void setEditMineInfoFlag(String editMineInfoFlag) {
			_editMineInfoFlag = editMineInfoFlag;
		}

		private void setEditTopicFlag(String editTopicFlag) {
			_editTopicFlag = editTopicFlag;
		}

		private void setPostTopicFlag(String postTopicFlag) {
			_postTopicFlag = postTopicFlag;
		}

		private void setReplyGmsFlag(String replyGmsFlag) {
			_replyGmsFlag = replyGmsFlag;
		}

		private void setPostGmsFlag(String postGmsFlag) {
			_postGmsFlag = postGmsFlag;
		}

		// a flag of "1" means the function is closed
		public boolean getPostGmsEnable() {
			return _postGmsFlag == null
					|| !_postGmsFlag.equals("1");
		}

		public boolean getReplyGmsEnable() {
			return _replyGmsFlag == null
					|| !_replyGmsFlag.equals("1");
		}

		public boolean getPostTopicEnable() {
			return _postTopicFlag == null
					|| !_postTopicFlag.equals("1");
		}

		public boolean getEditTopicEnable() {
			return _editTopicFlag == null
					|| !_editTopicFlag.equals("1");
		}

		public boolean getEditMineInfoEnable() {
			return _editMineInfoFlag == null
					|| !_editMineInfoFlag.equals("1");

		}

		public String getTipsMsg() {
			return _tipsMsg;
		}
	}
	
	private static final String CFG_URL = ServerCfg.HOST + "/mobi/v3/config/latest.json";
	
	private FunctionEnable _functionEnable;
	
	/**
	 * Private, so instances come only from parse.
	 */
	private BackendCfgFC(FunctionEnable functionEnable){
		_functionEnable = functionEnable;
	}
	
	public FunctionEnable getFunctionEnable(){
		return _functionEnable;
	}
	
	public static String createUrl(){
		String cfgUrl = CFG_URL + "?type=512";
		return cfgUrl;
	}
	
	public static IBackendCfgUpdatedHandler createCfgUpdatedHandler(){
		if(_cfgUpdatedhandler == null){
			_cfgUpdatedhandler = new BackendCfgFCUpdateHandler();
		}
		return _cfgUpdatedhandler;
	}
	
	/**
	 * Declared to return IBackendCfg, so callers cast to BackendCfgFC to reach getFunctionEnable.
	 * Null input is logged and yields null; a JSONException from a missing key or a value of the
	 * wrong type is logged and also yields null, never a partly filled object.
	 */
	public static IBackendCfg parse(JSONObject jsonData){
		BackendCfgFC fc = null;

		if (jsonData == null) {
			SwitchLogger.e(LOG_TAG, "BackendCfgFC json null");
		} else {
			try {
				FunctionEnable functionEnble = new FunctionEnable();
				JSONObject closeObject = jsonData
						.getJSONObject("disaster_recovery").getJSONObject("close");
	
				JSONObject itemObject = closeObject.getJSONObject("items");
				
 
				functionEnble.setEditMineInfoFlag(itemObject.getString("save_info"));
				functionEnble.setEditTopicFlag(itemObject.getString("add_topic"));
				functionEnble.setPostGmsFlag(itemObject.getString("add_thread"));
				functionEnble.setPostTopicFlag(itemObject.getString("add_topic"));
				functionEnble.setReplyGmsFlag(itemObject.getString("add_post"));
	
				functionEnble.setTipsMsg(closeObject.getString("desc"));
				
				fc = new BackendCfgFC(functionEnble);
			} catch (JSONException e) {
				SwitchLogger.e(e);
			}
		}

		return fc;
	}
}
