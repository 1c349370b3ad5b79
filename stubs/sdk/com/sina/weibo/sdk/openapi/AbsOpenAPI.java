// Stand-in for the Sina Weibo SDK's AbsOpenAPI: there is no Weibo service here, so a request is
// not sent and the listener is told so through onError.
package com.sina.weibo.sdk.openapi;

import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.net.RequestListener;

public abstract class AbsOpenAPI {

    protected Oauth2AccessToken mAccessToken;

    public AbsOpenAPI(Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    protected void request(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        Log.d("AbsOpenAPI", httpMethod + " " + url + " " + params + " not sent");
        if (listener != null) {
            // Called synchronously here, asynchronously in the Weibo SDK.
            listener.onError(new Exception("Weibo open API is not available: " + url + " was not sent"));
        }
    }
}
