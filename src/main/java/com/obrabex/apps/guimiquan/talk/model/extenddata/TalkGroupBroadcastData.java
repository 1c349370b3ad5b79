/*
 * Represents a group event message: a numeric event type plus optional text, affected user id and
 * announcement, stored as JSON. create(int, String) builds an event from a type and content only,
 * while create(String) parses a received string and returns null on failure. getTalkMsg writes
 * only the non-empty fields, and parsing reads any absent field back as "".
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkGroupBroadcastData{
    public static final int FLAG_BROADCAST_TYPE_QUIT = 1;
    public static final int FLAG_BROADCAST_TYPE_KICK = 2;
    public static final int FLAG_BROADCAST_TYPE_JOIN = 3;
    public static final int FLAG_BROADCAST_TYPE_ANNOUNCE = 4;
    public static final int FLAG_BROADCAST_TYPE_CALL = 5;
    public static final int FLAG_BROADCAST_TYPE_CALL_ACCEPT = 6;
    public static final int FLAG_BROADCAST_TYPE_DISBAND = 7;
    public static final int FLAG_BROADCAST_TYPE_INVITED = 8; //受邀加入

    private static final String EXTRA_BROADCAST_TYPE = "type";
    private static final String EXTRA_BROADCAST_MSG = "text";
    private static final String EXTRA_PASSIVE_ID = "userid";
    private static final String EXTRA_BROADCAST_ANNOUNCEMENT = "announcement";
    private int _type;
    private String _content;
    private String _passiveId;
    private String _announcement;
    
    /**
     * Passive id and announcement stay null here, so getTalkMsg leaves them out.
     */
    public static TalkGroupBroadcastData create(int type, String content) {
        TalkGroupBroadcastData data = new TalkGroupBroadcastData(type, content);
        return data;
    }
    
    /**
     * A missing or non-integer type makes parsing throw, and that gives null here.
     */
    public static TalkGroupBroadcastData create(String msg) {
        TalkGroupBroadcastData data = null;
        try {
            data = new TalkGroupBroadcastData(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    
    public int getType() {
        return _type;
    }
    
    public String getContent() {
        return _content;
    }
    
    public void setContent(String content) {
        _content = content;
    }
    
    public String getPassiveId(){
        return _passiveId;
    }
    
    /**
     * Rebuilt from the current fields on each call, so a prior setContent is reflected.
     */
    public String getTalkMsg() {
        return parseDataToMsg();
    }
    
    public String getAnnouncement(){
        return _announcement;
    }
    
    private TalkGroupBroadcastData(int type, String content) {
        _type = type;
        _content = content;
    }
    
    private TalkGroupBroadcastData(String msg) throws Exception {
        parseMsgToData(msg);
    }
    
    //构造msg字段Json解析
    private void parseMsgToData(String msg) throws Exception{
        JSONObject json = new JSONObject(msg);
        // Only type is required. The other three default to "" when their key is absent.
        _type = json.getInt(EXTRA_BROADCAST_TYPE);
        _content = json.optString(EXTRA_BROADCAST_MSG, "");
        _passiveId = json.optString(EXTRA_PASSIVE_ID, "");
        _announcement = json.optString(EXTRA_BROADCAST_ANNOUNCEMENT, "");
    }
    
    // 构造出来用于发送的msg
    private String parseDataToMsg(){
        JSONObject json = new JSONObject();
        try {
            json.put(EXTRA_BROADCAST_TYPE, _type);
            // Null and empty strings are both skipped. A field set to "" still comes back as ""
            // through the optString default.
            if(_content != null && _content.length() > 0){
                json.put(EXTRA_BROADCAST_MSG, _content);
            }
            if( _passiveId != null && _passiveId.length() > 0){
                json.put(EXTRA_PASSIVE_ID, _passiveId);
            }
            if(_announcement != null && _announcement.length() > 0){
                json.put(EXTRA_BROADCAST_ANNOUNCEMENT, _announcement);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
