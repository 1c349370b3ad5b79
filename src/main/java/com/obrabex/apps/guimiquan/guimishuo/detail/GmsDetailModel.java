/*
 * Fetches and parses the data a post detail screen needs: the full list of people who liked a
 * post, and a bundle of extras made of mentioned friends, likers and the viewer's relationship
 * flags with the author. Each fetch method builds an HttpRequestHelper.Callback whose doParse
 * turns the response JSON into entities. It then passes that callback to a new GmsDataMaker
 * together with the stored Activity and the post id. The helper's onSuccess casts its data
 * argument to the type doParse builds and forwards it to the caller's callback. The Activity given
 * to the constructor is shared by every request.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsDetailModel {
    private Activity activity;
    /**
     * Receives the parsed liker list from getZanPeopleData.
     */
    public interface Callback{
        public void onDataReturn(List<ZanPeopleEntity> extraList);
    }
    public GmsDetailModel(Activity activity){
        this.activity = activity;
    }
    
    /**
     * Requests every liker of post tid and hands the parsed list to callback.onDataReturn as it
     * is, with no filtering or reordering.
     */
    public void getZanPeopleData(Callback callback,String tid){
        HttpRequestHelper.Callback requestHelperCb = new HttpRequestHelper.Callback(){
        
            @Override
            public void onSuccess(Object data) {
                // The cast holds because the doParse below always returns an ArrayList of
                // ZanPeopleEntity.
                List<ZanPeopleEntity> list = (List<ZanPeopleEntity>)data;
                callback.onDataReturn(list);
            }
        
            @Override
            public void onError(int status) {
                
            }
        
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                List<ZanPeopleEntity> list = new ArrayList<ZanPeopleEntity>();
                // getJSONArray throws JSONException when "data" is absent or is not an array, so
                // the parse fails rather than yielding a list. An empty array yields an empty
                // list.
                JSONArray dataArray = json.getJSONArray("data");
                for(int i = 0;i<dataArray.length();i++){
                    JSONObject jsonObject = dataArray.getJSONObject(i);
                    
                    String id = MainParser.getString(jsonObject, "userid");
                    
                    String name = MainParser.getString(jsonObject, "username");
                    
                    String iconUrl = MainParser.getString(jsonObject, "usericon");
                    
                    int age = MainParser.getInt(jsonObject, "age");
                    
                    String about = MainParser.getString(jsonObject, "about");
                    
                    int level = MainParser.getInt(jsonObject, "level");
                    
                    String hometown = MainParser.getString(jsonObject, "hometown");
                    
                    boolean isBusiness = MainParser.getBoolean(jsonObject, "isBusiness");
                    
                    // The entity's verify flag is filled from the "isSeller" key, not from a key
                    // of the same name.
                    boolean isVerify = MainParser.getBoolean(jsonObject, "isSeller");
                    
                    
                    // The nine values go in by position, so their order must match the full
                    // ZanPeopleEntity constructor.
                    ZanPeopleEntity zanPeopleEntity = new ZanPeopleEntity(id, name, 
                            iconUrl, age, about, level, hometown, isBusiness, isVerify);
                    
                    list.add(zanPeopleEntity);
                }
                return list;
            }
            
        };
        GmsDataMaker gmsDataMaker = new GmsDataMaker();
        gmsDataMaker.getZanPeople(activity, tid, requestHelperCb);
    }
    
    public interface StateCallback{
        void onSuccess(GmsStateEntity stateEntity);
    }
    
    public void getGmsState(){
        
    }
    
    /**
     * onSuccess carries the parsed extras; onFail carries the status code the request helper
     * reported.
     */
    public interface GmsDetailExtraDataCallback{
        void onSuccess(GmsDetailExtraEntity gmsDetailExtraEntity);
        void onFail(int errno);
    }
    
    /**
     * Loads the extras for post tid; parseDetailExtraData does the JSON work inside doParse.
     */
    public void getDetailExtraData(String tid,final GmsDetailExtraDataCallback callback){
        HttpRequestHelper.Callback requestCallback = new HttpRequestHelper.Callback(){
            @Override
            public void onSuccess(Object data) {
                // A null callback or null data drops the result silently, so the caller gets
                // neither onSuccess nor onFail.
                if(null == callback || null == data){
                    return;
                }
                callback.onSuccess((GmsDetailExtraEntity)data);
            }
        
            @Override
            public void onError(int status) {
                if(null == callback){
                    return;
                }
                callback.onFail(status);
            }
        
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                GmsDetailExtraEntity gmsDetailExtraEntity = parseDetailExtraData(json);
                return gmsDetailExtraEntity;
            }
        
        };
        GmsDataMaker gmsDataMaker =  new GmsDataMaker();
        gmsDataMaker.getPostDetailExtraData(activity, tid, requestCallback);
    }
    
    /**
     * Builds the extras from the "data" object, where every section is optional. A missing
     * "votedGoodUsers" or "at" leaves that list empty, and a missing "author" leaves all flags
     * false and punishStatus at 0. For example, {"data":{}} gives two empty lists and an all-false
     * state.
     */
    private GmsDetailExtraEntity parseDetailExtraData(JSONObject json) throws JSONException{
        // Unlike its sections, "data" itself must be present, or JSONException is thrown.
        JSONObject dataObj = json.getJSONObject("data");
        List<ZanPeopleEntity> zanList = new ArrayList<ZanPeopleEntity>();
        List<GmsAtFriendsEntity> atFriendsList = new ArrayList<GmsAtFriendsEntity>();
        boolean isFriend = false;
        boolean reqWait = false;
        boolean inBlacklist = false;
        boolean isBlacklist = false;
        boolean denialOfFriendRequest = false;
        int punishStatus = 0;
        
        if(dataObj.has("votedGoodUsers")){
            JSONArray jsonArray = dataObj.getJSONArray("votedGoodUsers");
            for(int i = 0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                
                String id = MainParser.getString(jsonObject, "userid");
                
                String iconUrl = MainParser.getString(jsonObject, "usericon");
                
                // Likers here carry only id and icon, through the two-argument constructor.
                ZanPeopleEntity zanPeopleEntity = new ZanPeopleEntity(id,iconUrl);
                zanList.add(zanPeopleEntity);
            }
        }
        if(dataObj.has("at")){
            JSONArray jsonArray = dataObj.getJSONArray("at");
            for(int i = 0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                
                // Mentions are read with JsonParamAnalyze rather than MainParser, from the keys
                // "id", "nickname" and "remark".
                String id =  JsonParamAnalyze.getString(jsonObject, "id");
                
                String nickname =  JsonParamAnalyze.getString(jsonObject, "nickname");

                String remarkName =  JsonParamAnalyze.getString(jsonObject, "remark"); //备注名
                
                GmsAtFriendsEntity gmsAtFriendsEntity = new GmsAtFriendsEntity(id, nickname, remarkName);
                atFriendsList.add(gmsAtFriendsEntity);
            }
        }
        if(dataObj.has("author")){
            JSONObject jsonObject = dataObj.getJSONObject("author");
            isFriend = MainParser.getBoolean(jsonObject, "isFriend");
            reqWait = MainParser.getBoolean(jsonObject, "reqWait");
            inBlacklist = MainParser.getBoolean(jsonObject, "inBlacklist");
            // isBlacklist comes from "inOtherBlacklist", so it is a different flag from
            // inBlacklist above.
            isBlacklist = MainParser.getBoolean(jsonObject, "inOtherBlacklist");
            denialOfFriendRequest = MainParser.getBoolean(jsonObject, "denialOfFriendRequest");
            punishStatus = MainParser.getInt(jsonObject, "punishStatus");
        }
        // The six values go in by position; swapping two booleans would pass the compiler and
        // still mislabel the state.
        GmsStateEntity gmsStateEntity = new GmsStateEntity(isFriend, reqWait, inBlacklist, isBlacklist, denialOfFriendRequest, punishStatus);
        GmsDetailExtraEntity gmsDetailExtraEntity = new GmsDetailExtraEntity(atFriendsList, zanList, gmsStateEntity);
        return gmsDetailExtraEntity;
    }
}
