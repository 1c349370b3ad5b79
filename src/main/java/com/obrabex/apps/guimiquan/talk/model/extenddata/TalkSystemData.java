/*
 * Parses a system notice from JSON into a url, a display text and a show-flower flag. It can only
 * be built through create, which returns null for empty or malformed input. Two text keys are
 * read, and getMsg prefers show_msg, falling back to text.
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkSystemData {
    @Deprecated
    private final static String EXTRA_FALG_TEXT = "text";
    private final static String EXTRA_FLAG_URL = "url";
    private final static String EXTRA_FlAG_MSG = "show_msg";
    private final static String EXTRA_FLAG_WATERFALL = "show_flower";
    
    private String _url;
    private String _textString;
    private String _msgString;
    private boolean _isShowWaterFall;
    
    public static TalkSystemData create(String msg) {
        if (msg == null || msg.length() <= 0) return null;
        
        TalkSystemData data = null;
        try {
            data = parseMsg(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }
        
        return data;
    }
    
    private TalkSystemData(String url, String textString, 
            String msgString, boolean isShowWaterFall) {
        _url = url;
        _textString = textString;
        _msgString = msgString;
        _isShowWaterFall = isShowWaterFall;
    }
    
    public String getUrl() {
        return _url;
    }
    
    public String getMsg() {
        // For example, show_msg "" with text "hi" returns "hi".
        return (_msgString != null && _msgString.length() > 0) ? _msgString : _textString;
    }
    
    public boolean isShowWaterFall() {
        return _isShowWaterFall;
    }
    
    private static TalkSystemData parseMsg(String msg) throws JSONException {
        JSONObject json = new JSONObject(msg);
        String url = json.getString(EXTRA_FLAG_URL);
        String textString = json.optString(EXTRA_FALG_TEXT, "");
        String msgString = json.optString(EXTRA_FlAG_MSG, "");
        // Only the integer 1 turns the flag on; an absent key or any other number leaves it off.
        boolean isShowWaterFall = json.optInt(EXTRA_FLAG_WATERFALL, 0) == 1;
        
        // Because && binds tighter than ||, the result is null when url is null or when both texts
        // are empty. Otherwise a data object is built.
        return (url == null 
                || (textString == null || textString.length() <= 0) 
                && (msgString == null || msgString.length() <= 0)) 
                ? null 
                : new TalkSystemData(url, textString, msgString, isShowWaterFall);
    }
    
}
