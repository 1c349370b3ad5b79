// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: the access token an open API call is made with.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
