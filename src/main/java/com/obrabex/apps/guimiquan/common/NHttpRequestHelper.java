/*
 * Sends a request on a background thread through GmqHttpUtil.post, parses the reply as JSON and
 * delivers the result to a Callback on the thread that created the helper. The worker thread runs
 * parserMsg. parserMsg calls doParse when the reply's "ret" is 0 and otherwise classifies the
 * failure. Each outcome becomes one Handler message with a private what code, which handleMessage
 * maps onto onSuccess or onError with the public error codes. Each startGetting call uses its own
 * thread, and all share the one callback.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回信息形式JSON
 * 消息处理形式，大部分事情放到主线程里面去了
 *
 * @param <T> 为解析后返回的类型
 */
public class NHttpRequestHelper<T> {
    /**
     * Private message codes for the Handler, separate from the public error codes passed to
     * onError.
     */
    private static final int SUCCESS = -1;
    private static final int RET_ERROR = -3;
    private static final int PARSE_JSON_ERROR = -4;
    private static final int PARSE_ITEM_ERROR = -5;
    private static final int CONNECT_ERROR = -2;
	
	public static final int CONNECT_ERROR_CODE = -1;		//请求异常
	public static final int PARSE_RESPONSE_ERROR_CODE = -2;	//解析错误
	public static final int PARSE_ITEM_ERROR_CODE = -3; 	//解析数据条目时错误
	
	/**
	 * Static, so it switches request and response logging for every instance.
	 */
	private static boolean openConnectLog = true;			//连接日志输出
	
	private Context context;
	private Callback<T> callback;
	
	public NHttpRequestHelper(Context context, Callback<T> callback){
		this.context = context;
		this.callback = callback;
	}

	public interface Callback<T>{
		/**
		 * 对返回的具体内容解析，在子线程中调用，不在UI主线程
		 * @param response
		 * @return
		 * @throws JSONException 如果解析异常请抛出，系统会捕获并返回设置错误
		 */
		public T doParse(JSONObject response) throws JSONException;
		
		/**
		 * 当解析成功时，系统会调用此方法
		 * @param data
		 */
		public void onSuccess(T data);
		
		/**
		 * 发生错误时，系统调用此方法
		 * @param code
		 *            错误码，其分类如下<br>
		 *            1、请求失败，返回字符串为null或""时，错误码为{@link #CONNECT_ERROR_CODE}<br>
		 *            2、返回内容无法解析为JSON时，错误码为{@link #PARSE_RESPONSE_ERROR_CODE}<br>
		 *            3、doParse解析错误，错误码为{@link #PARSE_ITEM_ERROR_CODE}<br>
		 *             <br>
		 *            当请求正确发送，返回错误，不同错误吗代表不同错误。<br>
		 *            此部分错误码具体见各地址代代码
		 * @param response
		 *            当返回的ret不为0时可通过response获取返回信息的完整JSON格式数据，其余为null
		 */
		public void onError(int code, JSONObject response);
	}
	
	/**
	 * Bound at construction to the current thread's Looper, so the helper must be built on a
	 * thread that has one, and every callback except doParse runs there.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				if(callback != null)
					callback.onSuccess((T) msg.obj);
				break;
			
			// A nonzero server ret is passed through as the error code itself, so a reply with
			// "ret":3 gives onError(3, response).
			case RET_ERROR:
				Alog.logConnect("ret error : ret = " + msg.arg1);
				JSONObject json = (JSONObject) msg.obj;
				if(callback != null)
					callback.onError(msg.arg1,json);				
				break;
				
			case PARSE_JSON_ERROR:
                Alog.logConnect("back message to json error");
                if(callback != null)
                	callback.onError(PARSE_RESPONSE_ERROR_CODE,null);
                break;
                
			case PARSE_ITEM_ERROR:
                Alog.loge("解析失败，请联系Jordan");
                Alog.logConnect("doParse error");
                if(callback != null)
                	callback.onError(PARSE_ITEM_ERROR_CODE,null);
                break; 

			case CONNECT_ERROR:
                Alog.logConnect("connect failed");
                if(callback != null)
                	callback.onError(CONNECT_ERROR_CODE,null);
                break;
                
			default:
				break;
			}
		}
	};
	
	/**
	 * 向指定url发送内容
	 * @param url
	 * @param params
	 */
	public void startGetting(final String url, final Map<String, String> params){
	    
	    // The request itself goes through GmqHttpUtil.post; the query string built here is only
	    // written to the log.
	    if (openConnectLog) {
	        String msg_send = url;
	        
	        if(params != null){
                msg_send += "?";
                Iterator<String> keys = params.keySet().iterator();
                while(keys.hasNext()){
                    String key = keys.next();
                    msg_send += key + "=" + params.get(key) + "&";
                }
            }
        
            // Drops the last character, which is the trailing & when params has entries.
            if(msg_send.length() > 0){
                msg_send = msg_send.substring(0,msg_send.length()-1);
            }
            
            Alog.logConnect("发送数据:\n" + msg_send);
        }

		new Thread(){
			public void run() {
				// A null or empty reply is treated as a connection failure in parserMsg.
				String returnMsg = GmqHttpUtil.post(context,url,params);
				if (openConnectLog) {
				    Alog.logConnect("返回数据(" + url + "):\n" + returnMsg);
				}
				parserMsg(returnMsg);
			}
		}.start();
		
    }

	/**
	 * Runs on the worker thread. A reply that is not JSON, lacks an integer "ret", or leads to any
	 * other exception ends as PARSE_RESPONSE_ERROR_CODE. A JSONException from doParse ends as
	 * PARSE_ITEM_ERROR_CODE.
	 */
	private void parserMsg(String returnMsg) {
	    if(returnMsg != null && !returnMsg.equals("")){
            JSONObject response;
            try {
                response = new JSONObject(returnMsg);
                int ret = response.getInt("ret");
                if (ret == 0) {
                	T t = null;
                	// With no callback, doParse is skipped and a SUCCESS message with a null
                	// result is still sent.
                	if(callback != null){
					try {
						t = callback.doParse(response);
					} catch (JSONException e) {
                        SwitchLogger.e(e);
                        handler.sendEmptyMessage(PARSE_ITEM_ERROR);
                        return;
					}
                	}
                    Message message = new Message();
                    message.what = SUCCESS;
                    message.obj = t;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = RET_ERROR;
                    message.arg1 = ret;
                    message.obj = response;
                    handler.sendMessage(message);
                }
            } catch (JSONException e) {
                SwitchLogger.e(e);
                handler.sendEmptyMessage(PARSE_JSON_ERROR);
            }catch (Exception e) {
                SwitchLogger.e(e);
                handler.sendEmptyMessage(PARSE_JSON_ERROR);
            }
        }else{
            handler.sendEmptyMessage(CONNECT_ERROR);
        } 
    }
	
}
