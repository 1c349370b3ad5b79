/*
 * Builds and sends list-related GET requests through HttpRequestHelper. Two methods fetch paged
 * lists, one by track token and one by before-id; the other two follow or unfollow a topic circle.
 * Each method first checks isReady from BaseDataMaker. If that fails, the listener gets
 * onError(-1) and nothing is sent; otherwise the inherited auth and pauth values go into the
 * parameters.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.IdUtil;

import java.util.HashMap;
import java.util.Map;

public class CommonDataMaker extends BaseDataMaker {
    
    // 使用track token来分页
    public void getTrackData(Context ctx, String url, String trackToken, Map<String, String> params,
        HttpRequestHelper.Callback listener) {
        // A null listener is allowed; the failure is then silent.
        if (!isReady(ctx)) {
            if (null != listener) {
                listener.onError(-1);
            }
            return;
        }
        
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("track", trackToken);
        params.put("deviceId", IdUtil.getDeviceUniqueId(ctx));
        params.put("channel", GmqUtil.getInstallChannel(ctx));
        HttpRequestHelper postHelper = new HttpRequestHelper(ctx, listener);
        postHelper.startGetting(url, params);
    }
    
    /**
     * Works like getTrackData but sends beforeId under the key beforeid instead of track, again
     * writing into the caller's map.
     */
    public void getBeforeIdData(Context ctx, String url, String beforeId, Map<String, String> params,
            HttpRequestHelper.Callback listener) {
        if (!isReady(ctx)) {
            if (null != listener) {
                listener.onError(-1);
            }
            return;
        }
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("beforeid", beforeId);
        params.put("deviceId", IdUtil.getDeviceUniqueId(ctx));
        params.put("channel", GmqUtil.getInstallChannel(ctx));
        HttpRequestHelper postHelper = new HttpRequestHelper(ctx, listener);
        postHelper.startGetting(url, params);
    }
    
    public void showFocus(Context ctx, String circleId,  HttpRequestHelper.Callback listener) {
        if (!isReady(ctx)) {
            if (null != listener) {
                listener.onError(-1);
            }
            return;
        }
        
        // Follow and unfollow use different endpoint paths under the inherited HOST. Both send
        // only auth, pauth and the circle id, in a fresh map.
        String url = HOST+"/mobi/v3/topic/focus_add.json";
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("auth", auth);
        mapParams.put("pauth", pauth);
        //话题圈子id
        mapParams.put("id", circleId);
        HttpRequestHelper postHelper = new HttpRequestHelper(ctx, listener);
        postHelper.startGetting(url, mapParams);
    }
    
    public void cancelFocus(Context ctx, String circleId,  HttpRequestHelper.Callback listener) {
        if (!isReady(ctx)) {
            if (null != listener) {
                listener.onError(-1);
            }
            return;
        }
        
        String url = HOST+"/mobi/v3/my/topic_focus_del.json";
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("auth", auth);
        mapParams.put("pauth", pauth);
        //话题圈子id
        mapParams.put("id", circleId);
        HttpRequestHelper postHelper = new HttpRequestHelper(ctx, listener);
        postHelper.startGetting(url, mapParams);
    }
}
