/*
 * Runs an HTTP POST on a new thread and reports the JSON reply on the constructing thread. The
 * flow and error handling match the GET helper: the reply goes through the Handler, "ret" plus the
 * object go to onReceive, and empty or unparsable replies end in onError. When logging is on, it
 * also logs the request as a query string and logs the raw reply.
 */
package com.obrabex.apps.guimiquan.guimishuo.connect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.Alog;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HttpPostHelper {

	private final int SUCCESS = -1;
	private final int PARSE_ERROR = -2;
	private final int CONNECT_ERROR = -3;
	
	private Context context;
	private HttpListener listener;
	
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SUCCESS:
				if(listener==null) return;
				String re = (String) msg.obj;
				if(re==null||re.equals("")) {
					handler.sendEmptyMessage(CONNECT_ERROR);
					return;
				}
				try {
					JSONObject response = new JSONObject(re);
					int ret = response.getInt("ret");
					listener.onReceive(ret,response);
				} catch (JSONException e) {
					SwitchLogger.e(e);
					handler.sendEmptyMessage(PARSE_ERROR);
				}
				break ;
			case PARSE_ERROR:
				if(listener==null) return;
				listener.onError();
				break ;
			case CONNECT_ERROR:
				if(listener==null) return;
				listener.onError();
				break;
			}
		}
	};
	
	public HttpPostHelper(Context context,HttpListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Despite its name, this sends a POST through GmqHttpUtil.post.
	 */
	public void startGetting(final String url, final Map<String, String> params) {
		// The query string is built only for logging. With logging on, a null params map throws
		// NullPointerException here.
		if(SwitchLogger.isPrintLog()){
			String msg_send = url+"?";
			Iterator<String> keys = params.keySet().iterator();
			while(keys.hasNext()){
				String key = keys.next();
				msg_send += key+"="+params.get(key)+"&";
			}
			// This drops the trailing character: "/a?k=1&" becomes "/a?k=1", and with no params
			// "/a?" becomes "/a".
			if(msg_send.length() > 0){
				msg_send = msg_send.substring(0,msg_send.length() - 1);
			}
			Alog.logConnect("发送数据:\n" + msg_send);
		}
		
		new Thread(){
			@Override
			public void run() {
				// The raw reply is logged before it is checked, so null or empty replies appear in
				// the log too.
				String returnMsg = GmqHttpUtil.post(context, url, params);
				Alog.logConnect("返回数据("+url+"):\n" + returnMsg);
				// Null or empty replies skip JSON parsing and go straight to CONNECT_ERROR.
				if(returnMsg==null || returnMsg.equals("")) {
					handler.sendEmptyMessage(CONNECT_ERROR);
					return;
				}
				Message message = new Message();
				message.what = SUCCESS;
				message.obj = returnMsg;
				handler.sendMessage(message);
			}
		}.start();
	}
	
}
