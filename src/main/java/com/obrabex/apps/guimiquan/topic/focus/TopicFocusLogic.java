/*
 * Fetches the users who follow a topic from the server and returns them as TopicFocusData objects.
 * getDataByNet creates a GetData for each request, which starts an HTTP GET with the caller's
 * parameters. HttpRequestHelper calls doParse to turn the JSON into a list, then calls onSuccess
 * or onError. Results reach the caller's CallBack through a Handler, so the CallBack methods run
 * on the looper thread that created the GetData. A null parse result is reported as a failure,
 * while an empty list counts as success.
 */
package com.obrabex.apps.guimiquan.topic.focus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicFocusLogic {
    
    private static final String TAG = TopicFocusLogic.class.getSimpleName();
    
    /**
     * onSuccess receives the parsed list, which may be empty; onFail carries no reason.
     */
    public interface CallBack {
        public void onSuccess(List<TopicFocusData> topicList);
        public void onFail();
    }
    
    private static final String URL = "/mobi/v3/topic/focus_users.json";
    private Context _context;
    
    public TopicFocusLogic(Context context) {
        _context = context;
    }
    
    public void getDataByNet(CallBack callBack, Map<String, String> params){
        // Each call gets its own GetData, so overlapping requests do not share a result list or a
        // callback.
        GetData getData = new GetData(callBack, params);
        getData.requestData();
    }

    private class GetData{
        private List<TopicFocusData> topicAttentionList;
        private CallBack mCallBack;
        private Map<String, String> params;
                
        public GetData(CallBack callBack, Map<String, String> mParams) {
            mCallBack = callBack;
            params = mParams;
        }
        
        public void requestData() {
            HttpRequestHelper http = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {

                @Override
                public void onSuccess(Object response) {
                    // The response is whatever doParse returned: a list, or null when parseData
                    // hit a JSON error.
                    topicAttentionList = (List<TopicFocusData>) response;
                    if(topicAttentionList!=null){
                        SwitchLogger.d(TAG, ""+topicAttentionList.size());
                        // Message 0 leads to onSuccess with the stored list, and message 1 leads
                        // to onFail.
                        mHandler.sendEmptyMessage(0);
                    }else{
                        mHandler.sendEmptyMessage(1);
                    }
                    
                }

                @Override
                public void onError(int ret) {
                    SwitchLogger.d(TAG, "load data error, ret:"+ret);
                    // Code 65 only shows a tip and sends no message, so neither CallBack method is
                    // called for it.
                    if(ret==65){
                        Tip.show(_context, "话题已删除");
                    }else{
                        mHandler.sendEmptyMessage(1);
                    }
                    
                }

                @Override
                public Object doParse(JSONObject jsonObject) throws JSONException {
                    return parseData(jsonObject);
                }
                
            });
            
            http.startGetting(ServerCfg.HOST + URL, params);
        }
        
        /**
         * The Handler binds to the Looper of the thread that constructs GetData, and the CallBack
         * methods run on that thread, so it needs a Looper.
         */
        Handler mHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    mCallBack.onSuccess(topicAttentionList);
                    break;
                case 1:
                    mCallBack.onFail();
                    break;
                default:
                    break;
                }
            };
        };
        
        
    }
    
    private List<TopicFocusData> parseData(JSONObject result) {
        List<TopicFocusData> attentionDataList = new ArrayList<TopicFocusData>();
        try {
            // The substring test on the whole JSON text guards getInt, and a ret that is absent or
            // nonzero yields an empty list. If "ret" appears in the text but not as a key, getInt
            // throws and the method returns null.
            if(result.toString().contains("ret") && result.getInt("ret")==0){
                JSONArray data = result.getJSONArray("data");
                for(int i=0;i<data.length();i++){
                    JSONObject dataObject = data.getJSONObject(i);
                    TopicFocusData topicAttentionData = new TopicFocusData();
                    
                    // Every key is required: one missing key throws JSONException, which discards
                    // the rows already parsed and returns null.
                    topicAttentionData.setIconUrl(dataObject.getString("usericon"));
                    topicAttentionData.setName(dataObject.getString("username"));
                    topicAttentionData.setUid(dataObject.getString("userid"));
                    topicAttentionData.setAbout(dataObject.getString("about"));
                    topicAttentionData.setAge(dataObject.getInt("age"));
                    topicAttentionData.setLevel(dataObject.getInt("level"));
                    topicAttentionData.setHometown(dataObject.getString("hometown"));
                    // Only the exact string "1" sets the business flag to true; "0", "true" or any
                    // other value gives false.
                    topicAttentionData.setBusiness(dataObject.getString("isBusiness").equals("1")?true:false);
                    
                    attentionDataList.add(topicAttentionData);
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        
        return attentionDataList;
    }


}
