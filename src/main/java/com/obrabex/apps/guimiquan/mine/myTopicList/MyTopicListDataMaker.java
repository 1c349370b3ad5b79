/*
 * Builds and sends two requests, one for a user's topic list and one for deleting a topic, filling
 * in the auth and pauth credentials and the host held by the base class. The list request parses
 * each reply with MainParser and hands the resulting entity list to a MyTopicCallback, dropping
 * results once the activity is finishing. The delete request passes its reply straight to the
 * caller's HttpRequestHelper callback.
 */
package com.obrabex.apps.guimiquan.mine.myTopicList;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTopicListDataMaker extends BaseDataMaker {

	private final String LOG_TAG = MyTopicListDataMaker.class.getSimpleName();
	
    public interface MyTopicCallback {
        public void onSuccess(List<MainEntity> mainEntities);
        public void onFail(int errCode);
    }
    
    public MyTopicListDataMaker() {
        super();
    }
    
    /**
     * action is the full request URL supplied by the caller; beforeId is sent as the beforeid
     * parameter.
     */
    public void getMyTopicList(Activity activity,String action,String beforeId,String userId,
            MyTopicCallback callback) {
        // When the base class reports it is not ready, no request is sent and the caller gets
        // error code 1 at once.
        if(!isReady(activity)) {
            if(callback != null) {
                callback.onFail(1);
            }
            return ;
        }
        Map<String,String> params = new HashMap<String,String>();
        
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("beforeid", beforeId);
        
        // A null or empty userId leaves the userid parameter out of the request.
        if(null == userId){
            userId = "";
        }
        if(!userId.equals("")){
            params.put("userid", userId);
        }
        
        SwitchLogger.d(LOG_TAG, "MyTopicListDataMaker url："+action);
        HttpRequestHelper postHelper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object data) {
                // Results that arrive with no callback, or after the activity has started
                // finishing, are dropped so the UI of a closing screen is not touched.
                if(null == callback || activity == null || activity.isFinishing())
                    return;
                
                if(data == null) {
                    // A null parse result is reported as error code 1 through the same guarded
                    // path as a request error.
                    onError(1);
                    return;
                }
                @SuppressWarnings("unchecked")
                List<MainEntity> mainEntities = (List<MainEntity>)data;
                
                callback.onSuccess(mainEntities);
            }
            
            @Override
            public void onError(int errCode) {
                if(null == callback || activity == null || activity.isFinishing())
                    return;
                
                callback.onFail(errCode);
            }
            
            @Override
            public Object doParse(JSONObject jsonObject)
                    throws JSONException {
                // Runs before onSuccess, so the data seen there is whatever this parser returned.
                return MainParser.parseMainEntity(jsonObject);
            }
        });
        postHelper.startGetting(action,params);        
    }
    
    public void deleteTopic(Context context, String topicId, HttpRequestHelper.Callback callback) {
        // Here the not-ready case reports -1 through onError, unlike the list request, which
        // reports 1.
        if(!isReady(context)) {
            if(callback != null) {
                callback.onError(-1);
            }
            return ;
        }
        
        String action = HOST + "/mobi/v3/my/topic_del.json";
        Map<String,String> params = new HashMap<String,String>();
        
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("id", topicId);
        
        HttpRequestHelper postHelper = new HttpRequestHelper(context,callback);
        
        postHelper.startGetting(action,params);
    }
}
