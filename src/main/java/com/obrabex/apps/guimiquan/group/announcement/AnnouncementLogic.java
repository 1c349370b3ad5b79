/*
 * Builds the two group-announcement requests and parses the detail reply. Both requests send the
 * logged-in account's auth and pauth plus the group id to paths under ServerCfg.HOST. The detail
 * request goes through HttpRequestHelper. The publish request adds the content and goes through
 * NHttpRequestHelper. Each request reports only to the caller's callback, and parseAnnouncement
 * turns a detail reply into an Announcement.
 */
package com.obrabex.apps.guimiquan.group.announcement;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementLogic {

    private Activity activity;

    public AnnouncementLogic(Activity activity) {
        this.activity = activity;
    }

    public void getAnnouncementDetail(String groupId, HttpRequestHelper.Callback callback){
        String ANNOUNCEMENT_DETAIL = ServerCfg.HOST+"/mobi/v6/group/announcement_detail.json";
        Map<String, String> params = new HashMap<String, String>();
        Account account = new LoginBusiness(activity).getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("groupId", groupId);
        HttpRequestHelper httpHelper = new HttpRequestHelper(activity, callback);
        httpHelper.startGetting(ANNOUNCEMENT_DETAIL, params);

    }

    /**
     * Expects {"data": {"content", "ctime", "author": {"id", "name", "icon"}}}. The org.json
     * getters throw JSONException when any of these keys is absent or ctime cannot be read as a
     * number, so a partial reply yields no Announcement. For example, data.content "hi", ctime 100
     * and author id "7" give content "hi", time 100 and uid "7".
     */
    public Announcement parseAnnouncement(JSONObject json) throws JSONException {
        JSONObject dataJson = json.getJSONObject("data");
        Announcement announcement = new Announcement();
        announcement.content = dataJson.getString("content");
        announcement.time = dataJson.getLong("ctime");
        JSONObject authorJson = dataJson.getJSONObject("author");
        announcement.uid = authorJson.getString("id");
        announcement.uName = authorJson.getString("name");
        announcement.uIcon = authorJson.getString("icon");
        return announcement;
    }

    public void postAnnouncement(String groupId, String content, NHttpRequestHelper.Callback<Object> callback) {
        String ANNOUNCEMENT_PUBLISH = ServerCfg.HOST+"/mobi/v6/group/announcement_publish.json";
        Map<String, String> params = new HashMap<String, String>();
        Account account = new LoginBusiness(activity).getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("groupId", groupId);
        params.put("content", content);
        NHttpRequestHelper<Object> httpHelper = new NHttpRequestHelper<Object>(activity, callback);
        httpHelper.startGetting(ANNOUNCEMENT_PUBLISH, params);
    }
}
