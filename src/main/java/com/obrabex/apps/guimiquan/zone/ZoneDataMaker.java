/*
 * Builds and sends the network requests for a user's zone: profile info, topic list, remark
 * renaming, reporting, and adding or removing a blacklist entry. Each method follows one pattern.
 * When the inherited isReady check passes, it puts the inherited auth and pauth values plus the
 * call's arguments into a fresh map and starts a new helper on a URL. Otherwise it reports an
 * error straight to the listener, if one was given. Each call creates its own helper, so calls
 * share no request state.
 */
package com.obrabex.apps.guimiquan.zone;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpPostHelper;

import java.util.HashMap;
import java.util.Map;

public class ZoneDataMaker extends BaseDataMaker {
    
    //获取空间
    public void getZoneInfo(Context context, String uid, HttpRequestHelper.Callback listener) {
        // When the check fails, a HttpRequestHelper.Callback gets error code -1. The HttpListener
        // methods below call onError with no code.
        if (isReady(context)) {
            // The profile, remark, report and blacklist URLs are built on the inherited HOST. Only
            // the topic list uses ServerCfg.HOST_GMS.
            String url = HOST + "/mobi/v3/home/user_info.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("uid", uid);
            
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(url, params);
        } else if (listener != null) {
            listener.onError(-1);
        }
    }
    public void getZonePostList(Context context, String uid, HttpRequestHelper.Callback listener, String beforeid) {
        if (isReady(context)) {
            String url =ServerCfg.HOST_GMS +"/v1/user/topic_list.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            // This endpoint takes the user id under the key userid, not uid as in the other
            // requests.
            params.put("userid", uid);
            // beforeid is passed as given. HashMap accepts a null value, so a null is stored in
            // the map rather than left out.
            params.put("beforeid", beforeid);
            
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(url, params);
        } else if (listener != null) {
            listener.onError(-1);
        }
    }
    
    public void renameFriend(Context context, String uid,  HttpListener httpListener, String remark){
        if (isReady(context)) {
            String url = HOST + "/mobi/v3/friend/remark.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("uid", uid);
            params.put("remark", remark);
            
            // The remaining methods use HttpPostHelper, which reports to an HttpListener instead
            // of a HttpRequestHelper.Callback.
            HttpPostHelper postHelper = new HttpPostHelper(context, httpListener);
            postHelper.startGetting(url, params);
        } else if (httpListener != null) {
            httpListener.onError();
        }
    }
    
    public void reportUser(Context context, String uid, String type,  HttpListener httpListener){
        if (isReady(context)) {
            String url = HOST + "/mobi/v3/home/report_user.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("uid", uid);
            // type is sent unchanged, and nothing here checks its value.
            params.put("type", type);
            
            HttpPostHelper postHelper = new HttpPostHelper(context, httpListener);
            postHelper.startGetting(url, params);
        } else if (httpListener != null) {
            httpListener.onError();
        }
    }

    public void addBlackName(Context context, String uid, HttpListener httpListener) {
        if (isReady(context)) {
            String url = HOST + "/mobi/v3/blacklist/add.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("uid", uid);
            
            // Adding and removing send identical parameters and differ only in the endpoint path.
            HttpPostHelper postHelper = new HttpPostHelper(context, httpListener);
            postHelper.startGetting(url, params);
        } else if (httpListener != null) {
            httpListener.onError();
        }
    }
    public void removeBlackName(Context context, String uid, HttpListener httpListener) {
        if (isReady(context)) {
            String url = HOST + "/mobi/v3/blacklist/del.json";
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("uid", uid);
            
            HttpPostHelper postHelper = new HttpPostHelper(context, httpListener);
            postHelper.startGetting(url, params);
        } else if (httpListener != null) {
            httpListener.onError();
        }
    }
}
