/*
 * Holds a group's detail fields on top of GroupBaseEntity, mostly as plain getter and setter
 * pairs. It can also fetch the group's announcement detail from the server. refreshAnnouncement
 * sends auth, pauth and groupId as GET parameters and parses the reply with parseAnnouncement. It
 * stores the result in announceMent and its text in groupAnnouncement, then calls the caller's
 * callback. The flags isIn, isOwned, isFull, isVisible and joinCheck are kept as ints;
 * GroupInfoEditor sends such flags as 1 or 0.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.group.GroupBaseEntity;
import com.obrabex.apps.guimiquan.group.announcement.Announcement;
import com.obrabex.libs.accountSystem.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo extends GroupBaseEntity {

    private static final long serialVersionUID = 1L;
    private String groupAudioUrl        = "";
    private long   groupAudioLength     = 0;
    
    private String groupAnnouncement    = "";
    private String groupLocation        = "";
    private String groupLocationCityCode= "";
    private int    isIn                 = 0;
    private int    isOwned              = 0;
    private int    isFull               = 0;
    /**
     * Defaults to 1, while every other int flag here defaults to 0.
     */
    private int    isVisible            = 1;
    private int    joinCheck            = 0;
    
    private String groupNum             = "";
    
    private String groupOwnerIconUrl    = "";
    private String groupOwnerName       = "";
    
    /**
     * Stays null until refreshAnnouncement succeeds, so getAnouncementDetail returns null before
     * that.
     */
    private Announcement announceMent   = null; // 公告
    /**
     * Starts as an empty list, but setGroupMembers can replace it with null.
     */
    private List<GroupMember> groupMembers = new ArrayList<GroupMember>();
    
    private int  groupStatus    = 0;
    private String errorMsg     = ""; // 错误信息
    private int    role         = 0;
    
    
    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getJoinCheck() {
        return joinCheck;
    }

    public void setJoinCheck(int joinCheck) {
        this.joinCheck = joinCheck;
    }

    public int getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(int isVisible) {
        this.isVisible = isVisible;
    }

    public long getGroupAudioLength() {
        return groupAudioLength;
    }

    public void setGroupAudioLength(long groupAudioLength) {
        this.groupAudioLength = groupAudioLength;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public String getGroupLocationCityCode() {
        return groupLocationCityCode;
    }

    public void setGroupLocationCityCode(String groupLocationCityCode) {
        this.groupLocationCityCode = groupLocationCityCode;
    }

    public int getIsIn() {
        return isIn;
    }

    public void setIsIn(int isIn) {
        this.isIn = isIn;
    }

    public int getIsOwned() {
        return isOwned;
    }

    public void setIsOwned(int isOwned) {
        this.isOwned = isOwned;
    }
    
    
    /**
     * Static accessor that returns the constant 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getGroupOwnerIconUrl() {
        return groupOwnerIconUrl;
    }

    public void setGroupOwnerIconUrl(String groupOwnerIconUrl) {
        this.groupOwnerIconUrl = groupOwnerIconUrl;
    }

    public String getGroupOwnerName() {
        return groupOwnerName;
    }

    public void setGroupOwnerName(String groupOwnerName) {
        this.groupOwnerName = groupOwnerName;
    }

    public String getGroupAudioUrl() {
        return groupAudioUrl;
    }

    public void setGroupAudioUrl(String groupAudioUrl) {
        this.groupAudioUrl = groupAudioUrl;
    }

    public String getGroupAnnouncement() {
        return groupAnnouncement;
    }

    public void setGroupAnnouncement(String groupAnnouncement) {
        this.groupAnnouncement = groupAnnouncement;
    }

    public String getGroupLocation() {
        return groupLocation;
    }

    public void setGroupLocation(String groupLocation) {
        this.groupLocation = groupLocation;
    }

    public List<GroupMember> getGroupMembers() {
        return groupMembers;
    }
    
    /**
     * Returns null rather than an empty map when the list is null or empty. Otherwise it builds a
     * new map on every call, keyed by member id; if two members share an id, the later one in the
     * list wins.
     */
    public HashMap<String, GroupMember> getGroupMembersMap() {
        HashMap<String, GroupMember> map = null;
        if (this.groupMembers == null || this.groupMembers.size() == 0){
            return map;
        }    
        map = new HashMap<String, GroupMember>();
        for (GroupMember gm : this.groupMembers){
            map.put(gm.getId(), gm);
        }
        return map;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getGroupMembers.
     */
    public void setGroupMembers(List<GroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public int getIsFull() {
        return isFull;
    }

    public void setIsFull(int isFull) {
        this.isFull = isFull;
    }

    public Announcement getAnouncementDetail() {
        return announceMent;
    }

    public static interface OnFreshAnnouncementCallback {
        void onSucc(Announcement anouncement);
        void onFail(int code);
    }
    // 公告详情
    public void refreshAnnouncement(final Context context, final OnFreshAnnouncementCallback callback) {
        // Built on each call from ServerCfg.HOST.
        final String ANNOUNCEMENT_DETAIL = ServerCfg.HOST + "/mobi/v6/group/announcement_detail.json";
        Map<String, String> params = new HashMap<String, String>();
        Account account = new LoginBusiness(context).getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("groupId", this.getGroupId());
        HttpRequestHelper httpHelper = new HttpRequestHelper(context, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object data) {
                // data is the Announcement returned by doParse below. Both fields are updated
                // before the callback runs, so the callback sees the refreshed GroupInfo.
                Announcement anouncement = (Announcement) data;
                announceMent = anouncement;
                groupAnnouncement = anouncement.content; // 更新公告
                if (callback != null) {
                    callback.onSucc(anouncement);
                }
            }
            @Override
            public void onError(int ret) {
                // On error the stored announcement and text are left unchanged.
                if (callback != null) {
                    callback.onFail(ret);
                }
            }
            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return parseAnnouncement(json);
            }
        });
        httpHelper.startGetting(ANNOUNCEMENT_DETAIL, params);
    }
    
    /**
     * Expects data with content, ctime and an author object holding id, name and icon. Because
     * getString, getLong and getJSONObject are used, any missing key throws a JSONException
     * instead of returning a default.
     */
    public Announcement parseAnnouncement(JSONObject json) throws JSONException{
    	JSONObject jo = json.getJSONObject("data");
        Announcement anouncement = new Announcement();
        anouncement.content = jo.getString("content");
        anouncement.time = jo.getLong("ctime");
        JSONObject infoJo = jo.getJSONObject("author");
        anouncement.uid = infoJo.getString("id");
        anouncement.uName = infoJo.getString("name");
        anouncement.uIcon = infoJo.getString("icon");
        return anouncement;
    }
    
}
