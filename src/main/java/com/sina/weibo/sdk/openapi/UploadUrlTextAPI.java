/*
 * Posts a Weibo status that carries text and an image given by URL. The text and URL go under
 * status and url to the upload_url_text endpoint as a POST. The inherited request method receives
 * the listener for the result.
 */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 微博API－上传。
 * 
 */
public class UploadUrlTextAPI extends AbsOpenAPI{
	
	public static final String KEY_IMG_URL = "url";
	public static final String KEY_MSG = "status";
	private static final String PUBLISH_URL = "https://api.weibo.com/2/statuses/upload_url_text.json";
	
	public UploadUrlTextAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}
	
	public void publish(String msg, String imgUrl, RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		
		params.add(KEY_MSG, msg);
		params.add(KEY_IMG_URL, imgUrl);
		request(PUBLISH_URL, params, "POST", listener);
	}
}
