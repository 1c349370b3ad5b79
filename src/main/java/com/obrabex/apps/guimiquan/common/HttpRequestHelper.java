/*
 * Posts form parameters to a URL on a new background thread, parses the JSON reply there, and
 * hands the outcome back through a Handler to the Callback. A reply with ret 0 goes through
 * Callback.doParse on the worker thread, and its result reaches onSuccess; every other outcome
 * becomes one onError code. The Handler is created with the object, so the helper must be built on
 * a thread with a Looper, and onSuccess and onError run on that thread.
 */
package com.obrabex.apps.guimiquan.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") 
public class HttpRequestHelper {
	private static boolean openConnectLog = true;
	/**
	 * These are the onError codes for local failures, while a non-zero server ret is passed
	 * through unchanged.
	 */
	public static final int CONNECT_ERROR_CODE = -1;
	public static final int PARSE_RESPONSE_ERROR_CODE = -2;
	/**
	 * 后台数据结构变化时出现错误
	 */
	public static final int PARSE_ITEM_ERROR_CODE = -3;

	private Context context;
	
	private Callback callback;
	
	/**
	 * Internal Message.what values, kept separate from the public codes above.
	 */
	private static final int SUCCESS = -1;
	private static final int RET_ERROR = -3;
	private static final int CONNECT_ERROR = -2;
	private static final int PARSE_JSON_ERROR = -4;
	private static final int PARSE_ITEM_ERROR = -5;
	
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {  

        @Override  
        public void handleMessage(Message msg) {
            switch (msg.what) {  
            case SUCCESS:
            	if(callback != null){
            		callback.onSuccess(msg.obj);
            	}
                break;
            case RET_ERROR:
            	Alog.logConnect("ret error : ret = "+msg.arg1);
            	if(callback != null){
            		callback.onError(msg.arg1);
            	}
                break;
            case CONNECT_ERROR:
            	Alog.logConnect("connect failed");
            	if(callback != null){
            		callback.onError(CONNECT_ERROR_CODE);
            	}
                break;
            case PARSE_JSON_ERROR:
            	Alog.logConnect("back message to json error");
            	if(callback != null){
            		callback.onError(PARSE_RESPONSE_ERROR_CODE);
            	}
                break;
            case PARSE_ITEM_ERROR:
            	Alog.loge("解析失败，请联系Morgan");
            	Alog.logConnect("doParse error");
            	if(callback != null){
            		callback.onError(PARSE_ITEM_ERROR_CODE);
            	}
            	break;
            default:  
                break;  
            }  
            
        }  
    
    };  
	
	public HttpRequestHelper(Context context, Callback callback) {
	    this.context = context;
	    this.callback = callback;
	}
	
	public void startGetting(final String url, final Map<String, String> params) {
		
		/************** 记录数据开始 ****************/
		if(openConnectLog){
			String msg_send = url;
			if(params != null) {
				msg_send += "?";
				Set<String> keys = params.keySet();
				for(String key : keys) {
					msg_send += key + "=" + params.get(key) + "&";
				}
			}
			if(msg_send.length() > 0) {
				msg_send.substring(0, msg_send.length()-1);
			}
		}
		/************** 记录数据终了 ****************/
		
		new Thread() {  
            public void run() {
            	
            	// GmqHttpUtil.post runs on this worker thread, and a null or empty reply is
            	// treated as a connection failure.
            	String returnMsg = GmqHttpUtil.post(context, url, params);
            	/************** 记录数据开始 ****************/
				if(openConnectLog){
					Alog.logConnect("返回数据("+url+"):\n"+returnMsg);
				}
				/************** 记录数据终了 ****************/
            	parserMsg(returnMsg);
            }  
        }.start();
	}
	
	private void parserMsg(final String returnMsg) {
		if(returnMsg != null && !returnMsg.equals("")) {
			try {
				JSONObject resultJsonObject = new JSONObject(returnMsg);
				// A missing or non-integer ret throws JSONException and becomes
				// PARSE_RESPONSE_ERROR_CODE.
				int ret = resultJsonObject.getInt("ret");
				if(ret == 0) {
				    Message message = null;
				    
				    Object obj = null;
				    // With no callback, success is still posted, with a null object.
				    if(callback != null){
				    	try {
				    		// A JSONException from doParse maps to PARSE_ITEM_ERROR_CODE, and any
				    		// other exception it throws falls to the outer catch and becomes
				    		// PARSE_RESPONSE_ERROR_CODE.
				    		obj = callback.doParse(resultJsonObject);
				    	} catch (JSONException e) {
				    		SwitchLogger.e(e);
				    		//解析失败
				    		handler.sendEmptyMessage(PARSE_ITEM_ERROR);
				    		return;
				    	}
					}
				    
				    message = new Message();
				    message.what = SUCCESS;
				    message.obj = obj;
				    handler.sendMessage(message);
				} else {
				    Message message = new Message();
				    message.what = RET_ERROR;
				    message.arg1 = ret;
				    handler.sendMessage(message);
				}
				
			} catch (JSONException e) {
				SwitchLogger.e(e);
				handler.sendEmptyMessage(PARSE_JSON_ERROR);
			} catch (Exception e) {
			    SwitchLogger.e(e);
			    handler.sendEmptyMessage(PARSE_JSON_ERROR);
			}
			
			
		} else {
		    handler.sendEmptyMessage(CONNECT_ERROR);
		}
	}
	
	/**
	 * Callers such as FileUploader implement this; doParse runs on the worker thread, and
	 * onSuccess and onError run on the Handler's thread.
	 */
	public interface Callback {
		
		/**
		 * 成功返回
		 * */
		public void onSuccess(Object obj);
		
		/**
		 * 返回失败
		 * @param ret: -1 网络错误
		 * 			-2 解析json数据错误
		 * 			-3 解析item错误
		 * */
		public void onError(int ret);
		
		/**
		 * 解析数据
		 * */
		public Object doParse(final JSONObject jsonObject) throws JSONException;
		
	}
}
