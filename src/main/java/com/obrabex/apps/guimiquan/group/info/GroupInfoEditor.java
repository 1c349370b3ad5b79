/*
 * Collects the group fields to change and sends them to group_edit.json in one GET request. Each
 * setter puts one or two keys into the shared parameter map and returns this for chaining. Calling
 * the same setter twice keeps only the last value. commit adds groupId, auth and pauth and starts
 * the request with the caller's callback. The map is never cleared, so calling commit again
 * resends every field set so far.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class GroupInfoEditor {
    private static final String URL_GROUP_EDIT = ServerCfg.HOST + "/mobi/v6/group/group_edit.json";
    
    private String _auth;
    private String _pauth;
    private String _groupId;
    private Map<String, String> _params;
    
    public GroupInfoEditor(String auth, String pauth, String groupId) {
        this._auth = auth;
        this._pauth = pauth;
        this._groupId = groupId;
        this._params = new HashMap<String, String>();
    }
    
    public GroupInfoEditor setGroupIcon(String iconUrl) {
        this._params.put("icon", iconUrl);
        return this;
    }
    
    public GroupInfoEditor setGroupName(String name) {
        this._params.put("name", name);
        return this;
    }
    
    public GroupInfoEditor setGroupVoice(final String newUrl, final long newTime) {
        this._params.put("voice", newUrl);
        // Length is sent as a decimal string, so 2300 becomes "2300".
        this._params.put("voiceLength", newTime + "");
        return this;
    }
    
    public GroupInfoEditor setGroupJoinCheck(boolean isJoinCheck) {
        // Booleans go out as "1" or "0"; the visibility setter below uses the key "visual".
        this._params.put("joinCheck", (isJoinCheck ? 1 : 0) + "");
        return this;
    }
    
    public GroupInfoEditor setGroupVisible(boolean isVisible) {
        this._params.put("visual", (isVisible ? 1 : 0) + "");
        return this;
    }
    
    public GroupInfoEditor setGroupAddr(String addr) {
        this._params.put("addr", addr);
        return this;
    }
    
    /**
     * Coordinates are longs, so they are sent as whole-number strings with no decimal part.
     */
    public GroupInfoEditor setCoordinate(long lat, long lng) {
        this._params.put("lat", "" + lat);
        this._params.put("lng", "" + lng);
        return this;
    }
    
    public GroupInfoEditor setCiti(String citi) {
        this._params.put("city", citi);
        return this;
    }
    
    public GroupInfoEditor setCityCode(String cityCode) {
        this._params.put("cityCode", cityCode);
        return this;
    }
    
    public void commit(final Context context, final NHttpRequestHelper.Callback<Object> callback) {
        // These are added at commit time and overwrite any keys with the same names set earlier.
        this._params.put("groupId", _groupId);
        this._params.put("auth", _auth);
        this._params.put("pauth", _pauth);
        NHttpRequestHelper<Object> httpRequestHelper = new NHttpRequestHelper<Object>(context, callback);
        httpRequestHelper.startGetting(URL_GROUP_EDIT , _params);
    }

}
