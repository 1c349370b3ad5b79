/*
 * Holds one group from the user's list: base group fields plus the user's own flags for that
 * group, a punish status and an optional fetched GroupInfo. getGroupInfoFromNetWork calls the
 * static loadGroupInfo, which sends an authenticated request and has parseGroupInfo turn the
 * "data" object into a GroupInfo. The result is stored through setGroupInfo, which also updates
 * name, icon and member count unless the group status is 1 or 2. The GroupInfo accessors are
 * synchronized on the entity.
 */
package com.obrabex.apps.guimiquan.mine.group;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.group.GroupBaseEntity;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.group.info.GroupMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineGroupEntity extends GroupBaseEntity {

    private static final long serialVersionUID = 1L;
    
    /**
     * _isMineOwn drives both the owner label in the adapter and the owned-first order in the
     * activity's list.
     */
    private boolean _isMineOwn = false;
    private boolean _isVisible = true;
    private boolean _isMessageRemind = true;
    private boolean _isCallRecieve = true;
    private boolean _isJoinCheck = false; 
    
    /**
     * Stays 0 unless the long constructor, copyEntityData or setPunishStatus sets it.
     */
    private int _punishStatus  = 0;
    
    private GroupInfo _info;

    public MineGroupEntity(String groupId, String groupName, int memberNum, String iconUrl,
    		String ownerId, int punishStatus, boolean isMineOwn, boolean isJoinCheck, 
    		boolean isMessageRemind, boolean isCallRecieve, boolean isVisible) {
        super(groupId, groupName, memberNum, iconUrl, ownerId);
        _isJoinCheck = isJoinCheck;
    	_isMineOwn = isMineOwn;
        _isMessageRemind = isMessageRemind;
        _isCallRecieve = isCallRecieve;
        _isVisible = isVisible;
        _punishStatus = punishStatus;
    }
    
    /**
     * The short form leaves visible, message remind and call receive at true and punish status at
     * 0.
     */
    public MineGroupEntity(String groupId, String groupName, int memberNum, String iconUrl,
    		String ownerId, boolean isMineOwn, boolean isJoinCheck) {
        super(groupId, groupName, memberNum, iconUrl, ownerId);
        _isJoinCheck = isJoinCheck;
        _isMineOwn = isMineOwn;
    }
    
    /**
     * Overwrites all of this entity's fields in place with newEntity's values, the base fields
     * through setEntityData; _info is left unchanged.
     */
    void copyEntityData(MineGroupEntity newEntity) {
        setEntityData(newEntity.getGroupId(), newEntity.getGroupName(), newEntity.getMemberNum(),
                newEntity.getIconUrl(), newEntity.getOwnId());
        _isJoinCheck = newEntity.isJoinCheck();
        _isMineOwn = newEntity.isMineOwn();
        _isMessageRemind = newEntity.isMessageRemind();
        _isCallRecieve = newEntity.isCallRecieve();
        _isVisible = newEntity.isVisibal();
        _punishStatus = newEntity._punishStatus;
    }
    
    public boolean isMineOwn() {
        return _isMineOwn;
    }
    
    public void setVisible(boolean isVisible) {
        _isVisible = isVisible;
    }
    
    public boolean isVisibal() {
        return _isVisible;
    }
    
    public void setMessageRemind(boolean isMessageRemind) {
        _isMessageRemind = isMessageRemind;
    }
    
    public boolean isMessageRemind() {
        return _isMessageRemind;
    }
    
    public void setCallRecieve(boolean isCallRecieve) {
        _isCallRecieve = isCallRecieve;
    }
    
    public boolean isCallRecieve() {
        return _isCallRecieve;
    }
    
    public void setJoinCheck(boolean isJoinCheck) {
        _isJoinCheck = isJoinCheck;
    }
    
    public boolean isJoinCheck() {
        return _isJoinCheck;
    }
    /*
     * punish status 2 means the user is blacklisted
     */
    public boolean isInBlack(){
    	return 2 == _punishStatus;
    }
    
    /**
     * The getter and setter lock on the entity, so storing new info, which also rewrites the base
     * fields, doesn't interleave with a read of _info.
     */
    public synchronized GroupInfo getGroupInfo() {
        return _info;
    }
    
    /**
     * Also overwrites name, icon and member count from the info, which must not be null, unless
     * the group is dissolved or banned: such info carries only the message and role.
     */
    public synchronized void setGroupInfo(GroupInfo info) {
        _info = info;
        refreshDataFromGroupInfo(_info);
    }
    
    private void refreshDataFromGroupInfo(GroupInfo info) {
        if (1 == info.getGroupStatus() || 2 == info.getGroupStatus()) {
            return;
        }
        setGroupName(info.getGroupName());
        setIconUrl(info.getIconUrl());
        setMemberNum(info.getMemberNum());
    }
    public void setPunishStatus(int punishStatus){
    	this._punishStatus = punishStatus;
    }
    
    public static interface Callback {
        void onSucc(GroupInfo groupInfo);
        void onFail(int ret);
    }
    
    /**
     * Fetches info by this entity's group id, stores it through setGroupInfo before forwarding it,
     * and accepts a null callback.
     */
    public void getGroupInfoFromNetWork(Context context, final Callback callback) {
        loadGroupInfo(context, getGroupId(), new Callback() {
            @Override
            public void onSucc(GroupInfo groupInfo) {
                setGroupInfo(groupInfo);
                if(null != callback) {
                    callback.onSucc(groupInfo);
                }
            }
            @Override
            public void onFail(int ret) {
                if(null != callback) {
                    callback.onFail(ret);
                }
            }
        });
    }

    
    /**
     * Sends the account's auth and pauth plus groupId; doParse builds a GroupInfo, which onSuccess
     * receives as its response, so the cast there holds.
     */
    public static void loadGroupInfo(Context context, String groupId, final Callback callback) {
        String GROUP_INFO = ServerCfg.HOST + "/mobi/v6/group/group_info.json";
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", new LoginBusiness(context).getAccount().getAuth());
        params.put("pauth", new LoginBusiness(context).getAccount().getPauth());
        params.put("groupId", groupId);
        
        HttpRequestHelper helper = new HttpRequestHelper(context, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object response) {
                GroupInfo info = (GroupInfo)response;
                if(null != callback) {
                    callback.onSucc(info);
                } 
            }
            
            @Override
            public void onError(int ret) {
                if(null != callback) {
                    callback.onFail(ret);
                }
            }
            
            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return parseGroupInfo(jsonObject);
            }
        });
        
        helper.startGetting(GROUP_INFO, params);
    }
    
    /**
     * Required keys are read with getX, so a missing one throws JSONException out of doParse; the
     * announcement uses optString, and the location is read only when its object exists.
     */
    private static GroupInfo parseGroupInfo(JSONObject json) throws JSONException {
        GroupInfo groupInfo = new GroupInfo();
        JSONObject jsonObject = json.getJSONObject("data");
        int groupStatus = jsonObject.getInt("groupStatus");
        groupInfo.setGroupStatus(groupStatus);
        
        /*groupStatus 1 or 2: only the error message and role are returned*/
        if (1 == groupStatus || 2 == groupStatus) {
            groupInfo.setErrorMsg(jsonObject.getString("msg"));
            groupInfo.setRole(jsonObject.getInt("role"));
            return groupInfo;
        }
        
        JSONObject groupJson = jsonObject.getJSONObject("group");

        groupInfo.setGroupId(groupJson.getString("id"));
        groupInfo.setGroupNum(groupJson.getString("groupNum"));
        // Later overwritten by the groupMaster id below, so that value is the one kept.
        groupInfo.setOwnerId(groupJson.getString("masterId"));
        groupInfo.setGroupName(groupJson.getString("name"));
        groupInfo.setIconUrl(groupJson.getString("icon"));
        groupInfo.setGroupAudioUrl(groupJson.getString("voice"));
        groupInfo.setGroupAudioLength(groupJson.getLong("voiceLength"));
        groupInfo.setMemberNum(groupJson.getInt("memberNum"));
        groupInfo.setJoinCheck(groupJson.getInt("joinCheck"));
        groupInfo.setIsVisible(groupJson.getInt("visual"));
        groupInfo.setIsFull(groupJson.getInt("isFull"));
        groupInfo.setGroupAnnouncement(groupJson.optString("announcement"));
        JSONObject locationJson = groupJson.optJSONObject("location");
        if (locationJson != null) {
        	groupInfo.setGroupLocation(locationJson.getString("addr"));
        	groupInfo.setGroupLocationCityCode(locationJson.getString("cityCode"));
        }
        
        // isIn and isOwned come from the "my" object nested inside "group", while groupMaster and
        // the member list sit beside "group" under "data".
        JSONObject myJson = groupJson.getJSONObject("my");
        groupInfo.setIsIn(myJson.getInt("isIn"));
        groupInfo.setIsOwned(myJson.getInt("isOwned"));
        
        JSONObject masterJson = jsonObject.getJSONObject("groupMaster");
        groupInfo.setOwnerId(masterJson.getString("id"));
        groupInfo.setGroupOwnerName(masterJson.getString("name"));
        groupInfo.setGroupOwnerIconUrl(masterJson.getString("icon"));
        
        JSONArray memberListJsonArray = jsonObject.optJSONArray("groupMemberList");
        List<GroupMember> groupMembers = new ArrayList<GroupMember>();
        // Members are added in array order, each GroupMember built from the element's id, icon and
        // name.
        for (int i = 0, len = memberListJsonArray.length(); i < len; i++) {
            groupMembers.add(parseGroupMember(memberListJsonArray.getJSONObject(i)));
        }
        groupInfo.setGroupMembers(groupMembers);
        
        return groupInfo;
    }
    
    private static GroupMember parseGroupMember(JSONObject json) throws JSONException {
        String id = json.getString("id");
        String icon = json.getString("icon");
        String name = json.getString("name");
        return new GroupMember(id, icon, name);
    }
}
