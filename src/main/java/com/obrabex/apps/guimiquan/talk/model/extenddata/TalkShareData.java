/*
 * Carries a shared link's url, icon and message, converting them to and from a JSON object with
 * three keys. Both factories return null on bad input: the parsing one for malformed JSON or any
 * missing key, the field one for any null value. getMsgString writes all three keys, so its output
 * parses back to the same fields.
 */
package com.obrabex.apps.guimiquan.talk.model.extenddata;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkShareData {
    private final static String EXTRA_FLAG_SHARE_URL = "share_url";
    private final static String EXTRA_FlAG_SHARE_ICON = "share_icon";
    private final static String EXTRA_FLAG_SHARE_MSG = "share_msg";
    
    private String _shareUrl;
    private String _shareIcon;
    private String _shareMsg;
    
    private TalkShareData(String shareUrl, String shareIcon, String shareMsg) {
        _shareUrl = shareUrl;
        _shareIcon = shareIcon;
        _shareMsg = shareMsg;
    }
    
    private TalkShareData(String msg) throws JSONException{
        parseMsgToData(msg);
    }
    
    /**
     * All three keys are required, and getString throws JSONException for any absent one, which
     * becomes null here.
     */
    public static TalkShareData create(String msg){
        TalkShareData shareData = null;
        try {
            shareData = new TalkShareData(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shareData;
    }
    
    public static TalkShareData create(String shareUrl, String shareIcon, String shareMsg){
        // Only null is rejected, so empty strings pass this check.
        if (shareUrl == null || shareIcon == null || shareMsg == null) return null;
        return new TalkShareData(shareUrl, shareIcon, shareMsg);
    }
    
    public String getShareIcon() {
        return _shareIcon;
    }
    
    public String getShareMsg() {
        return _shareMsg;
    }
    
    public String getShareUrl() {
        return _shareUrl;
    }
    
    /**
     * Returns null if building the JSON fails.
     */
    public String getMsgString() {
        String str = null;
        try {
            str = parseDataToMsg();
        } catch (JSONException e) {
            e.printStackTrace();
            str = null;
        }
        
        return str;
    }
    
    private void parseMsgToData(String msg) throws JSONException {
        JSONObject data = new JSONObject(msg);
        
        _shareIcon = data.getString(EXTRA_FlAG_SHARE_ICON);
        _shareMsg = data.getString(EXTRA_FLAG_SHARE_MSG);
        _shareUrl = data.getString(EXTRA_FLAG_SHARE_URL);
    }
    
    private String parseDataToMsg() throws JSONException {
        JSONObject data = new JSONObject();
        
        data.put(EXTRA_FlAG_SHARE_ICON, _shareIcon);
        data.put(EXTRA_FLAG_SHARE_MSG, _shareMsg);
        data.put(EXTRA_FLAG_SHARE_URL, _shareUrl);
        
        return data.toString();
    }
}
