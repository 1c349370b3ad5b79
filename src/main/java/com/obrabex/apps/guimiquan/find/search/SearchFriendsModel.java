/*
 * Network and parsing layer for the friend search. search() checks connectivity and then login,
 * shows a loading dialog and sends a GET with the account's auth and pauth plus the search text as
 * guimiId. The caller's HttpRequestHelper.Callback then hands the response to
 * parseSearchFriendsEntity. That method returns null for a null response, a non-zero ret or any
 * parse failure, and otherwise returns a list of entities.
 */
package com.obrabex.apps.guimiquan.find.search;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsModel {
    
    private Activity context;
    
    private static final String SEARCH = ServerCfg.HOST + "/mobi/v6/friend/search.json";
    
    private LoginBusiness loginBusiness = null;
    
    public SearchFriendsModel(Activity context) {
        this.context = context;
        loginBusiness = new LoginBusiness(context);
        
    }
    
    public void search(String searchContent, HttpRequestHelper.Callback listener){
        // When offline or logged out, the method returns before any request is made, so the
        // listener's callbacks never run and no dialog is shown.
        if (!NetUtil.isConnected(context)) {
            Tip.show(context, R.string.network_not_connected);
            return;
        }
        
        if (!loginBusiness.isLogon()) {
            loginBusiness.showLoginDialog(null);
            return;
        }
        
        // The dialog is not cancelled here; the caller's callbacks must cancel it.
        GmqLoadingDialog.create(context, "搜索中...");
        
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("guimiId", searchContent);
        HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
        postHelper.startGetting(SEARCH, params);
        
    }
    
    public ArrayList<SearchFriendsEntity> parseSearchFriendsEntity(JSONObject result) {

        if (null == result) {
            return null;
        }
        ArrayList<SearchFriendsEntity> list = new ArrayList<SearchFriendsEntity>();

        try {
            // For example, {"ret":0,"data":[...]} yields a list and {"ret":1} yields null. A
            // missing ret or data key throws, is caught below, and also yields null.
            int ret = result.getInt("ret");
            if (0 != ret) {
                return null;
            }
            JSONArray jsonArray = result.getJSONArray("data");
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                // A single malformed item makes the whole result null rather than a partial list.
                list.add(parseSearchFriendsEntityItem(jsonArray.getJSONObject(i)));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    private SearchFriendsEntity parseSearchFriendsEntityItem(JSONObject jsonObject) throws JSONException {
        SearchFriendsEntity searchFriendsEntity = new SearchFriendsEntity();
        
        // getString makes these five keys required, while optInt gives 0 when isBusiness or level
        // is absent.
        searchFriendsEntity.setIcon(jsonObject.getString("icon"));
        searchFriendsEntity.setName(jsonObject.getString("name"));
        searchFriendsEntity.setMsg(jsonObject.getString("about"));
        searchFriendsEntity.setNick(jsonObject.getString("guimiId"));
        searchFriendsEntity.setId(jsonObject.getString("userId"));
        searchFriendsEntity.setIsBusiness(jsonObject.optInt("isBusiness"));
        searchFriendsEntity.setLevel(jsonObject.optInt("level"));
        
        return searchFriendsEntity;
    }
}
