/*
 * Posts a text status to the Weibo statuses/update endpoint with the caller's access token. The
 * message goes under the status key, and the inherited request reports the outcome to the given
 * listener.
 */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.net.RequestListener;

public class UpdateAPI extends AbsOpenAPI{
	
	public static final String KEY_MSG = "status";
	
	
	private static final String PUBLISH_URL = "https://api.weibo.com/2/statuses/update.json";

	public UpdateAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}
	
	public void publish(String msg, RequestListener listener){
		WeiboParameters params = new WeiboParameters();
		
		params.add(KEY_MSG, msg);
		
		request(PUBLISH_URL, params, "POST", listener);
	}
	

}
