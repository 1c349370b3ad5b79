/*
 * Holds a user's id, name, icon and business flag, and converts them to and from a JSON object
 * string under the four keys below. toString and parseToString write the string, and parseToEntity
 * and creat read it back into a new instance.
 */
package com.obrabex.apps.guimiquan.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBaseEntity {

    private static final String JSON_ID         = "id";
    private static final String JSON_NAME       = "name";
    private static final String JSON_ICON       = "icon";
    private static final String JSON_BUSINESS   = "business";
    
    private String _id;
    private String _name;
    private String _icon;
    private boolean _isBusiness;
    
    /**
     * Ignores this instance's fields and returns a new entity from parseToEntity, so a caller
     * needs an existing object just to call it.
     */
    public UserBaseEntity creat(String jsonStr){
        return parseToEntity(jsonStr);
    }
    
    public UserBaseEntity(String id,String name,String icon,boolean isBusiness){
        _id = id;
        _name = name;
        _icon = icon;
        _isBusiness = isBusiness;
    }
    
    public String getId(){
        return _id;
    }
    
    public String getName(){
        return _name;
    }
    
    public String getIcon(){
        return _icon;
    }
    
    public boolean isBusiness(){
        return _isBusiness;
    }
    
    @Override
    public String toString(){
        // May return null, since parseToString returns null when a put throws JSONException.
        String str = parseToString(this);
        return str;
    }
    
    public static String parseToString(UserBaseEntity entity){
        JSONObject obj = new JSONObject();
        try {
            obj.put(JSON_ID, entity.getId());
            obj.put(JSON_NAME, entity.getName());
            obj.put(JSON_ICON, entity.getIcon());
            obj.put(JSON_BUSINESS, entity.isBusiness());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj.toString();
    }
    
    /**
     * Returns null for null input and for any JSONException, such as one from a missing key. For
     * example, {"id":"7","name":"a","icon":"x","business":true} yields an entity, but dropping
     * "business" makes getBoolean throw, so the result is null.
     */
    public static UserBaseEntity parseToEntity(String str){
        UserBaseEntity entity = null;
        if(str == null){
            return entity;
        }
        try{
            JSONObject obj = new JSONObject(str);
            String id       = obj.getString(JSON_ID);
            String name     = obj.getString(JSON_NAME);
            String icon     = obj.getString(JSON_ICON);
            boolean business = obj.getBoolean(JSON_BUSINESS);
            entity = new UserBaseEntity(id, name, icon, business);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return entity;
    }
    
}
