/*
 * Builds and sends the two topic-list requests and turns their replies into MainTopicEntity lists.
 * Both requests send the caller's track value. When a user is logged in, they also send that
 * account's auth and pauth. Results come back through the caller's HttpRequestHelper callback, and
 * the activities' doParse calls doParseMainTopicList to build the list.
 */
package com.obrabex.apps.guimiquan.find.topic;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicLogic {

    private Activity activity;
    private LoginBusiness loginBusiness;

    private static final String URL_HOT_TOPIC = ServerCfg.HOST_GMS + "/v1/topic/hot.json";
    private static final String URL_LAST_TOPIC = ServerCfg.HOST_GMS + "/v1/topic/new.json";

    public TopicLogic(Activity activity) {
        this.activity = activity;
        // One login helper is kept for the life of this object, but the login state is checked
        // again on every request.
        this.loginBusiness = new LoginBusiness(this.activity);
    }

    public void getHotTopic(String track, HttpRequestHelper.Callback callback) {
        // Each request gets a new helper, so overlapping requests each report to their own
        // callback.
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        if (loginBusiness.isLogon()) {
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        // track is always added, whatever value the caller passes.
        params.put("track", track);
        helper.startGetting(URL_HOT_TOPIC, params);

    }

    public void getLastTopic(String track, HttpRequestHelper.Callback callback) {
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        HashMap<String, String> params = new HashMap<String, String>();
        if (loginBusiness.isLogon()) {
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        params.put("track", track);
        helper.startGetting(URL_LAST_TOPIC, params);
    }

    /**
     * Reads the "data" array and tags each parsed topic with the given type. A missing "data" key
     * throws JSONException, and an empty array gives an empty list, which the activities show as
     * the empty tip.
     */
    public List<MainTopicEntity> doParseMainTopicList(JSONObject object, int type) throws JSONException {
        List<MainTopicEntity> list = new ArrayList<MainTopicEntity>();
        JSONArray array = object.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            MainTopicEntity topicEntity = MainParser.parseOneMainEntity(array.getJSONObject(i)).getTopicEntity();
            // The type comes from the caller rather than from the JSON, so the caller decides how
            // rows render: 1 for hot, 2 for latest.
            topicEntity.setType(type);
            list.add(topicEntity);
        }
        return list;
    }
}
