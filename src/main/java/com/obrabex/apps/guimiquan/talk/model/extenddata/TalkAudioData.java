/*
 * Holds a voice message's audio path, duration and played flag, and converts between these fields
 * and a JSON string. Instances come only from the two create factories, which return null for
 * empty input or for JSON that fails to parse. getMsg writes all three fields, while getTalkMsg
 * writes only path and time. A string from getTalkMsg therefore parses back with the flag reset to
 * 0.
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import org.json.JSONObject;

public class TalkAudioData {
    private final static String EXTRA_FLAG_AUDIO_PATH = "audio_url";
    private final static String EXTRA_FLAG_AUDIO_TIME = "audio_time";
    private final static String EXTRA_FLAG_AUDIO_PLAY_RET = "audio_play_ret";
    private String _path;
    private long _time;
    /**
     * 0 means not yet played and any other value means played; setPlayed only ever sets it to 1.
     */
    private int _playFlag = 0;
    
    private TalkAudioData(String msg) throws Exception{
        parseMsgToData(msg);
    }
    
    private TalkAudioData(String path, long time) {
        _path = path;
        _time = time;
    }
    
    public static TalkAudioData create(String path, long time) {
        if (path == null || path.length() <= 0) return null;
        
        return new TalkAudioData(path, time);
    }
    
    /**
     * Parse failures, such as a missing audio_url or audio_time, are printed and turned into null.
     */
    public static TalkAudioData create(String msg) {
        if(msg == null || msg.length() <= 0) return null;
        
        TalkAudioData data;
        try {
            data = new TalkAudioData(msg);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        
        return data;
    }
    
    public void setPath(String path) {
        _path = path;
    }
    
    public String getPath() {
        return _path;
    }
    
    public void setPlayed(){
        _playFlag = 1;
    }
    
    public boolean getPlayed(){
        return _playFlag != 0;
    }
    
    public long getTime() {
        return _time;
    }
    
    /**
     * Returns null if building the JSON throws.
     */
    public String getMsg() {
        String msg = null;
        try {
            msg = parseDataToMsg(_path, _time, _playFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return msg;
    }
    
    public String getTalkMsg() {
        String msg = null;
        try {
            msg = parseDataToTalkMsg(_path, _time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return msg;
    }
    
    private void parseMsgToData(String msg) throws Exception {
        JSONObject json = new JSONObject(msg);
        _path = json.getString(EXTRA_FLAG_AUDIO_PATH);
        _time = json.getLong(EXTRA_FLAG_AUDIO_TIME);
        // The flag is optional, so a string without it reads as unplayed.
        _playFlag = json.optInt(EXTRA_FLAG_AUDIO_PLAY_RET, 0);
    }
    
    private String parseDataToMsg(String path, long time, int playFlag) throws Exception {
        JSONObject json = new JSONObject();
        
        json.put(EXTRA_FLAG_AUDIO_PATH, path);
        json.put(EXTRA_FLAG_AUDIO_TIME, time);
        json.put(EXTRA_FLAG_AUDIO_PLAY_RET, playFlag);
        
        return json.toString();
    }
    
    private String parseDataToTalkMsg(String path, long time) throws Exception {
        JSONObject json = new JSONObject();
        
        json.put(EXTRA_FLAG_AUDIO_PATH, path);
        json.put(EXTRA_FLAG_AUDIO_TIME, time);
        
        return json.toString();
    }
}
