/*
 * Builds and sends the post-search request and turns its JSON into list entries marked with search
 * words. searchPost first calls isReady, which loads the logged-in account's auth values and
 * checks connectivity. It then sends the keyword and paging track as query parameters.
 * parseSearchPost is called from the caller's parse step and attaches the server's wordList to
 * each post or topic entry.
 */
package com.obrabex.apps.guimiquan.search;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsSearchPostLogic {
    private static final String SEARCH_POST_URL = ServerCfg.HOST + "/mobi/v6/search/thread.json";
    
    private Context context = null;
    /**
     * auth and pauth are reloaded from the current account by isReady on every request, so a login
     * change between searches is picked up.
     */
    private String  auth = null;
    private String  pauth = null;

    public GmsSearchPostLogic(Context context) {
        this.context = context;
    }

    public void searchPost(String searchName, String track, HttpRequestHelper.Callback callback) {
        if (!isReady(context)) {
            if (callback != null) {
                // Offline: error code 1 goes to the callback and no request is sent; a null
                // callback is simply skipped.
                callback.onError(1);
            }
            return;
        }

        Map<String, String> nvps = new HashMap<String, String>();
        nvps.put("auth", auth);
        nvps.put("pauth", pauth);
        nvps.put("keyword", searchName);
        nvps.put("track", track);

        HttpRequestHelper postHelper = new HttpRequestHelper(context, callback);
        postHelper.startGetting(SEARCH_POST_URL,nvps);
    }
    
    /**
     * Besides returning connectivity, this stores the account's auth values that searchPost puts
     * in the request, so it must run before the parameters are built.
     */
    private boolean isReady(Context context) {
        LoginBusiness loginBusiness = new LoginBusiness(context);

        this.auth = loginBusiness.getAccount().getAuth();
        this.pauth = loginBusiness.getAccount().getPauth();

        return NetUtil.isConnected(context);
    }
    
    protected List<MainEntity> parseSearchPost(String searchTxt, JSONObject json)
        throws NumberFormatException, JSONException {

        List<MainEntity> mainList = new ArrayList<MainEntity>();
        mainList = MainParser.parseMainEntity(json);
        
        // wordList stays null when the array is absent or empty, and that null is still passed to
        // setSearchMark.
        JSONArray wordListArray = json.optJSONArray("wordList");
        String[] wordList = null;
        if( wordListArray != null && wordListArray.length() > 0 ){
            wordList = new String[wordListArray.length()];
            for (int i = 0; i < wordList.length; i++) {
                wordList[i] = wordListArray.getString(i);
            }
        }

        for( MainEntity mainEntity : mainList ){
            // Type 1 entries carry a post and type 2 entries a topic; entries of any other type
            // get no search marks.
            if( mainEntity.getType() == 1 ){
                MainPostEntity mainPostEntity = mainEntity.getPostEntity();
                mainPostEntity.setSearchMark(wordList);
            }else{
                if( mainEntity.getType() == 2 ){
                    MainTopicEntity mainTopicEntity = mainEntity.getTopicEntity();
                    mainTopicEntity.setSearchMark(wordList);
                }
            }
        }

        return mainList;
    }
}
