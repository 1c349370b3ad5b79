/*
 * Runs an HTTP GET on a new thread and turns the reply into a callback on the thread that built
 * the helper. The worker thread sends the raw reply string to the Handler. The Handler parses it
 * as JSON and passes the integer "ret" field with the whole object to HttpListener.onReceive.
 * Empty replies and JSON errors are turned into onError instead.
 */
package com.obrabex.apps.guimiquan.guimishuo.connect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HttpGetHelper {

	/**
	 * The message codes are negative and private to this helper's own Handler.
	 */
	private final int SUCCESS = -1;
	private final int PARSE_ERROR = -2;
	private final int CONNECT_ERROR = -3;
	
	private Context context;
	private HttpListener listener;
	
	/**
	 * Built in the field initializer, so it binds to the Looper of the thread that runs the
	 * constructor; callbacks run there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SUCCESS:
				if(listener==null) return;
				String re = (String) msg.obj;
				// An empty success reply is re-posted as CONNECT_ERROR and ends in onError on a
				// later message.
				if(re==null||re.equals("")) {
					handler.sendEmptyMessage(CONNECT_ERROR);
					return;
				}
				try {
					JSONObject response = new JSONObject(re);
					// A reply without a numeric "ret" field throws JSONException here, so it is
					// reported as PARSE_ERROR, never as onReceive.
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
	
	/**
	 * A null listener is allowed; every Handler case then returns without doing anything.
	 */
	public HttpGetHelper(Context context,HttpListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Each call starts its own thread, so overlapping calls can deliver replies in any order to
	 * the same listener.
	 */
	public void startGetting(final String url, final Map<String, String> params) {
		new Thread(){
			@Override
			public void run() {
				String returnMsg = GmqHttpUtil.get(context, url, params);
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
