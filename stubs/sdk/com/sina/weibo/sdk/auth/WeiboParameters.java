// Stand-in for the Sina Weibo SDK's WeiboParameters: the form fields of an open API request.
package com.sina.weibo.sdk.auth;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void add(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
