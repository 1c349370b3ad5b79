// Stand-in for the Sina Weibo SDK's RequestListener: told how an open API request ended.
package com.sina.weibo.sdk.net;

public interface RequestListener {

    void onComplete(String response);

    void onError(Exception e);
}
