/*
 * Sends HTTP requests through NetUtil after merging the app's standard parameters into the
 * caller's map with GmqUtil.appendStandardParam. multiPost also passes the image data and the
 * callback along with the merged fields.
 */
package com.obrabex.apps.guimiquan.util;

import android.content.Context;

import com.obrabex.libs.common.util.MultiPostCallback;
import com.obrabex.libs.common.util.NetUtil;

import java.util.Map;

public class GmqHttpUtil {
	
	public static String post(Context context, String url, Map<String, String> postDataMap){
		return NetUtil.httpPost(url, GmqUtil.appendStandardParam(context, postDataMap), 1);
	}
	
	public static String get(Context context, String url, Map<String, String> postDataMap){
		return NetUtil.httpPost(url, GmqUtil.appendStandardParam(context, postDataMap), 1);
	}
	
	public static void multiPost(Context context, String url, 
			Map<String, String> postDataMap, Map<String, String> imageData, MultiPostCallback callback){
		NetUtil.multiPost(url, GmqUtil.appendStandardParam(context, postDataMap), imageData, callback);
	}
}
