/*
 * Parses one user's profile from a JSON object into read-only fields, which GmsLoveListAdapter
 * reads to fill a row.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import org.json.JSONException;
import org.json.JSONObject;

class GmsLoveUser {

    private String _userId;
    private String _userName;
    private String _userIcon;
    private String _userContent;
    private String _userHomeTown;
    
    /**
     * These defaults never survive construction: the constructor either sets every field or
     * throws.
     */
    private int _userAge = 0;
    private int _userLevel = 0;
    
    private boolean _isBussiness = false;
    private boolean _isSeller = false;
    
    /**
     * Every key is required: a missing key, or an age or level that cannot be read as an int, lets
     * the JSONException escape and no user is built.
     */
    public GmsLoveUser(JSONObject json) throws JSONException {
        
        _userId = json.getString("userid");
        _userName = json.getString("username");
        _userIcon = json.getString("usericon");
        _userAge = json.getInt("age");
        _userLevel = json.getInt("level");
        _userContent = json.getString("about");
        _userHomeTown = json.getString("hometown");
        
        String bussiness = json.getString("isBusiness");
        String seller = json.getString("isSeller");
        
        // Only the exact string "1" sets a flag; any other value, such as "0" or "true", leaves it
        // false.
        if(bussiness.equals("1")) {
            _isBussiness = true;
        }
        
        if(seller.equals("1")) {
            _isSeller = true;
        }
        
    }
    
    public String getUserId() {
        return _userId;
    }
    
    public String getUserName() {
        return _userName;
    }
    
    public String getUserIcon() {
        return _userIcon;
    }
    
    public String getUserContent() {
        return _userContent;
    }
    
    public String getUserHometown() {
        return _userHomeTown;
    }
    
    public boolean isBussness() {
        return _isBussiness;
    }
    
    public boolean isSeller() {
        return _isSeller;
    }
    
    public int getUserAge() {
        return _userAge;
    }
    
    public int getUserLevel() {
        return _userLevel;
    }
    
}
