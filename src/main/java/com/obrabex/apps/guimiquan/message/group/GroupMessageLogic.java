/*
 * Builds the server requests behind the group notice screen and turns the notice-list response
 * into GroupMessage objects. Each request method reads the logged-in account, puts its auth and
 * pauth into a parameter map with its own arguments, and hands the map and an endpoint under
 * ServerCfg.HOST to a new request helper along with the caller's callback. Results come back only
 * through that callback. Listing, deleting, reporting and clearing use HttpRequestHelper;
 * accepting and blacklisting use NHttpRequestHelper typed to Object.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageLogic {

    private Activity activity;
    
    public GroupMessageLogic(Activity activity) {
        this.activity = activity;
    }
    
    public void getGroupMessageListData(String beforeId, HttpRequestHelper.Callback callback) {
        String MY_NOTICE_LIST = ServerCfg.HOST + "/mobi/v6/group/my_notice_list.json";
        Map<String, String> params = new HashMap<String, String>();
        Account account = new LoginBusiness(activity).getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        // beforeid is sent only when the caller passes a non-empty id; null and "" both send the
        // request without it.
        if(beforeId != null && !"".equals(beforeId)) {
            params.put("beforeid", beforeId);
        }
        
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        helper.startGetting(MY_NOTICE_LIST, params);
    }
    
    /**
     * 解析群消息列表
     * 
     */
    public List<GroupMessage> parseGroupMessages(JSONObject json) throws JSONException {
        List<GroupMessage> gms = new ArrayList<GroupMessage>();
        // A missing data key throws JSONException; an empty array yields an empty list.
        JSONArray jsonArray = json.getJSONArray("data");
        int size = jsonArray.length();
        for(int i = 0; i < size; i += 1) {
            JSONObject item = jsonArray.getJSONObject(i);
            // Any malformed element throws out of the loop, so the caller gets either every
            // message or an exception, never a partial list.
            GroupMessage gm = parseGroupMessage(item);
            gms.add(gm);
        }
        return gms;
    }
    
    private GroupMessage parseGroupMessage(JSONObject json) throws JSONException {
        GroupMessage gm = new GroupMessage();
        // type, id, ctime, fromUser and groupInfo, along with the id, icon and name fields inside
        // them, are required: each get call throws JSONException when its key is missing.
        gm.type = json.getInt("type");
        gm.msgId = json.getString("id");
        gm.msgTime = json.getLong("ctime");
        JSONObject userJson = json.getJSONObject("fromUser");
        gm.userId = userJson.getString("id");
        gm.userIcon = userJson.getString("icon");
        gm.userName = userJson.getString("name");
        JSONObject groupJson = json.getJSONObject("groupInfo");
        gm.groupId = groupJson.getString("id");
        gm.groupName = groupJson.getString("name");
        if(json.has("extra")) {
            JSONObject extraJson = json.getJSONObject("extra");
            // extra is optional; when it is present but has no accepted key, optInt gives 0.
            gm.hadAccepted = extraJson.optInt("accepted");
            // join requests carry an image and a voice note
            if(gm.type == 4) {
                // For absent keys optString gives an empty string and optLong gives 0; for other
                // types these fields stay unset. Example: a type 1 item with extra {"accepted":1}
                // gets hadAccepted 1 and no image or voice.
                gm.image = extraJson.optString("image");
                gm.voice = extraJson.optString("voice");
                gm.voiceLength = extraJson.optLong("voiceLength");
            }
        }
        return gm;
    }
    
    /**
     * 删除群消息
     */
    public void delGroupMsg(String id, HttpRequestHelper.Callback callback) {
        String MY_NOTICE_LIST = ServerCfg.HOST + "/mobi/v6/group/my_notice_del.json";
        Map<String, String> params = new HashMap<String, String>();
        Account account = new LoginBusiness(activity).getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        // id names the single notice to remove.
        params.put("id", id);
        
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        helper.startGetting(MY_NOTICE_LIST, params);
    }
    
    /**
     * 接受别人群邀请
     */
    public void accpetInvite(String id, NHttpRequestHelper.Callback<Object> callback) {
        String INVITE_ACCEPT = ServerCfg.HOST + "/mobi/v6/group/invite_accept.json";
        Map<String, String> params = new HashMap<String, String>();
        Account account = new LoginBusiness(activity).getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("id", id);
        
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<Object>(activity, callback);
        helper.startGetting(INVITE_ACCEPT, params);
    }
    
    /**
     * 同意申请入群成员
     */
    public void accpetRequest(String id, NHttpRequestHelper.Callback<Object> callback) {
        String REQUEST_ACCEPT = ServerCfg.HOST + "/mobi/v6/group/join_request_accept.json";
        Map<String, String> params = new HashMap<String, String>();
        Account account = new LoginBusiness(activity).getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("id", id);
        
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<Object>(activity, callback);
        helper.startGetting(REQUEST_ACCEPT, params);
    }
    
    /**
     * 举报此申请人
     */
    public void report(String uid, String reportId, HttpRequestHelper.Callback callback) {
        String INVITE_ACCEPT = ServerCfg.HOST + "/mobi/v3/friend/vali_report_user.json";
        Map<String, String> params = new HashMap<String, String>();
        Account account = new LoginBusiness(activity).getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("uid", uid);
        // reportId is sent under the key type, and the request goes to a friend endpoint rather
        // than a group one.
        params.put("type", reportId);
        
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        helper.startGetting(INVITE_ACCEPT, params);
    }
    /**
     * 将申请人拉入黑名单
     */
    public void addBlack(final String groupId, final String uid, NHttpRequestHelper.Callback<Object> callback) {
        String GROUP_BLACKLIST_ADD = ServerCfg.HOST + "/mobi/v6/group/group_blacklist_add.json";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth", new LoginBusiness(activity).getAccount().getAuth());
        params.put("pauth", new LoginBusiness(activity).getAccount().getPauth());
        params.put("groupId", groupId);
        params.put("uid", uid);
        // report is fixed at "0" for every call made from here.
        params.put("report", "0");
        
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<Object>(activity, callback);
        helper.startGetting(GROUP_BLACKLIST_ADD, params);
    }
    
    /**
     * 清空群消息
     */
    public void clearGroupMsg(HttpRequestHelper.Callback callback) {
        String MY_NOTICE_CLEAN = ServerCfg.HOST + "/mobi/v6/group/my_notice_clean.json";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth", new LoginBusiness(activity).getAccount().getAuth());
        // Only the two credential parameters are sent; no id or group narrows the request.
        params.put("pauth", new LoginBusiness(activity).getAccount().getPauth());
        
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        helper.startGetting(MY_NOTICE_CLEAN, params);
    }
    
}
