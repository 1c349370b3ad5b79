/*
 * Wraps a single gif string, kept under the "gif" key of a JSON object. Both factories return null
 * for empty input, and createFromJson also returns null when the key is missing. getMsg writes the
 * value back in the same shape, so createFromJson(getMsg()) restores it.
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import org.json.JSONObject;

public class TalkGifData {
    private String _gif;
    private final static String EXTRA_FLAG_GIF = "gif";
    
    private TalkGifData(String gif) {
        _gif = gif;
    }
    
    public static TalkGifData createFromJson(String msg){
        if (msg == null || msg.length() <= 0) return null;
        
        TalkGifData gifData = null;
        try {
            gifData = new TalkGifData(parseMsgToData(msg));
        } catch (Exception e) {
            e.printStackTrace();
            gifData = null;
        }
        
        return gifData;
    }
    
    public static TalkGifData createFromGif(String gif) {
        if (gif == null || gif.length() <= 0) return null;
        
        return new TalkGifData(gif);
    }
    
    public String getGif() {
        return _gif;
    }
    
    public String getMsg() {
        String msg = null;
        try {
            msg = parseDataToMsg(_gif);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return msg;
    }
    
    private static String parseMsgToData(String msg) throws Exception {
        JSONObject json = new JSONObject(msg);
        // getString throws when the key is absent, and createFromJson turns that into null.
        String gif = json.getString(EXTRA_FLAG_GIF);
        
        return gif;
    }
    
    private String parseDataToMsg(String gif) throws Exception {
        JSONObject json = new JSONObject();
        
        json.put(EXTRA_FLAG_GIF, gif);
        
        return json.toString();
    }
}
