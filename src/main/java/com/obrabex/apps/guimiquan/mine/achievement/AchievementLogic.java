/*
 * AchievementLogic sends the achievement network requests, turns their JSON replies into sign and
 * love entities, and opens share popups for cups and sign levels. Callers pass an
 * HttpRequestHelper.Callback, and its doParse is expected to call one of the parse methods here,
 * as both dialogs do. The reward-list and reward-claim requests open GmqLoadingDialog first; the
 * medal-info loads do not, though the dialogs still cancel it in their callbacks. Each share call
 * replaces _popWindow with a new popup anchored on the activity's decor view, so only the latest
 * popup stays referenced.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimishuo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Activity, used for login lookups, string and drawable resources, and as the context
 * for requests and popups.
 */
public class AchievementLogic {
    public static final int TYPE_SIGN = 0;
    public static final int TYPE_LOVE = 1;

    /**
     * Replaced on every shareCup or shareLevel call; nothing else reads it.
     */
    private SharePopupWindow _popWindow;
    private final static int TYPE_SHARE_SIGN_CUP = 0;
    private final static int TYPE_SHARE_LOVE_CUP = 1;
    
    private Activity activity = null;

    public AchievementLogic(Activity activity) {
        this.activity = activity;
    }

    
    /**
     * Picks the reward-list endpoint for TYPE_SIGN or TYPE_LOVE and sends the account's auth and
     * pauth with it. Any other type leaves url null when it reaches startGetting. The loading
     * dialog is opened here, so the callback is where it must be cancelled.
     */
    public void getAchievementData(int type, HttpRequestHelper.Callback callBack) {
        GmqLoadingDialog.create(activity);
        
        String url = null;
        switch (type) {
            case TYPE_SIGN:
                url = ServerCfg.HOST + "/mobi/v6/achievement/sign_reward_list_get.json";
                break;
            // This case has no break and falls into default, which only breaks, so url keeps the
            // love value.
            case TYPE_LOVE:
                url = ServerCfg.HOST + "/mobi/v6/achievement/good_reward_list_get.json";
            default:
                break;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        // Each put builds its own LoginBusiness to read the current account; both values come from
        // that same account.
        params.put("auth", new LoginBusiness(activity).getAccount().getAuth());
        params.put("pauth", new LoginBusiness(activity).getAccount().getPauth());
        HttpRequestHelper helper = new HttpRequestHelper(activity, callBack);
        helper.startGetting(url, params);
    }
    
    /**
     * Claims the reward for one level, using the same type-to-endpoint rule and auth fields as
     * getAchievementData, plus the level as a decimal string, e.g. level 3 is sent as "3".
     */
    public void getReward(int type, int level, HttpRequestHelper.Callback callBack) {
        GmqLoadingDialog.create(activity);
        
        String url = null;
        switch (type) {
            case TYPE_SIGN:
                url = ServerCfg.HOST + "/mobi/v6/achievement/sign_reward_recv.json";
                break;
            case TYPE_LOVE:
                url = ServerCfg.HOST + "/mobi/v6/achievement/good_reward_recv.json";
            default:
                break;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", new LoginBusiness(activity).getAccount().getAuth());
        params.put("pauth", new LoginBusiness(activity).getAccount().getPauth());
        params.put("level", String.valueOf(level));
        HttpRequestHelper helper = new HttpRequestHelper(activity, callBack);
        helper.startGetting(url, params);
    }
    
    
    /**
     * Returns null for null input and also when anything below throws, such as a missing "data"
     * object, a missing or non-numeric int field, or a failure inside parseAchievement. Callers
     * must therefore check for null rather than catch.
     */
    public AchievementSignEntity parseAchievementSignData(JSONObject json) {
        if (json == null) {
            return null;
        }
        
        AchievementSignEntity entity = new AchievementSignEntity();
        
        try {
            JSONObject dataObj = json.getJSONObject("data");
            
            entity.setCurLevel(dataObj.getInt("reachedLevel"));
            entity.setSignCnt(dataObj.getInt("signCount"));
            entity.setNumNeedToUpdate(dataObj.getInt("numNeedToUpgrade"));
            
            // optJSONObject gives null when "list" is absent; parseAchievement then fails on
            // keys(), and the catch below makes the whole result null.
            ArrayList<AchievementItemEntity> achievementItemEntities =
                    this.parseAchievement(dataObj.optJSONObject("list"));
            entity.setAchievementItemEntities(achievementItemEntities);
            
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Builds one item per key of the list object, reading the key itself as the level, so
     * {"2":{...},"1":{...}} yields items for levels 2 and 1. A non-numeric key throws
     * NumberFormatException, which the callers' catch(Exception) also absorbs.
     */
    private ArrayList<AchievementItemEntity> parseAchievement(
            JSONObject jsonObject) throws JSONException {
        ArrayList<AchievementItemEntity> entities =
                new ArrayList<AchievementItemEntity>();
        Iterator<String> it = jsonObject.keys();
        
        while (it.hasNext()) {
            String key = it.next();
            JSONObject json = jsonObject.getJSONObject(key);
            
            AchievementItemEntity entity = new AchievementItemEntity();
            entity.setLevel(Integer.valueOf(key));
            entity.setRequestCnt(json.getInt("needCnt"));
            entity.setRewardCnt(json.getInt("rewardCoin"));
            entity.setState(json.getInt("status"));
            entities.add(entity);
        }
        
        // JSONObject key order is not fixed, so the items are put in their natural order, as
        // AchievementItemEntity's compareTo defines it, before being returned.
        Collections.sort(entities);
        
        return entities;
    }


    /**
     * Same null and exception rules as parseAchievementSignData, with love counts and limits
     * instead of the sign count.
     */
    public AchievementLoveEntity parseAchievementLoveData(JSONObject json) {
        if (json == null) {
            return null;
        }
        
        AchievementLoveEntity entity = new AchievementLoveEntity();
        
        try {
            JSONObject dataObj = json.getJSONObject("data");
            
            entity.setRecvedLimit(dataObj.getInt("recvedLimit"));
            entity.setSentLimit(dataObj.getInt("sentLimit"));
            entity.setCurLevel(dataObj.getInt("reachedLevel"));
            entity.setLoveReceiveCnt(dataObj.getInt("recvedCount"));
            entity.setLoveSendCnt(dataObj.getInt("sentCount"));
            // The total is not read from the reply but derived: received 7 plus sent 5 stores 12.
            entity.setLoveTotalCnt(entity.getLoveReceiveCnt() 
                    + entity.getLoveSendCnt());
            entity.setNumNeedToUpgrade(dataObj.getInt("numNeedToUpgrade"));

            ArrayList<AchievementItemEntity> achievementItemEntities =
                    this.parseAchievement(dataObj.optJSONObject("list"));
            entity.setAchievementItemEntities(achievementItemEntities);
            
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    
    /**
     * Fills the single format argument of share_sign_cup_desc with the score.
     */
    private String getShareSignCupDesc(int score) {
        String format = this.activity.getString(R.string.share_sign_cup_desc);
        return String.format(format, score);
    }
    
    
    /**
     * The level text from getLevelStr goes in first and the score second, matching the argument
     * order the format string expects.
     */
    private String getShareSignCupTitle(String achieve, int score) {
        String format = this.activity.getString(R.string.share_sign_cup_title);
        return String.format(format, achieve, score);
    }
    
    
    private String getShareLoveCupTitle(String achieve, int score) {
        String format = this.activity.getString(R.string.share_love_cup_title);
        return String.format(format, achieve, score);
    }
    
    private String getShareloveCupDesc(int score) {
        String format = this.activity.getString(R.string.share_love_cup_desc);
        return String.format(format, score);
    }
    
    /**
     * shareSignCup and shareLoveCup differ only in the type handed to shareCup, which selects the
     * strings and target URL.
     */
    public void shareSignCup(int level, int num, int score) {
        this.shareCup(level, num, score, TYPE_SHARE_SIGN_CUP);
    }
    
    public void shareLoveCup(int level, int num,int score) {
        this.shareCup(level, num, score, TYPE_SHARE_LOVE_CUP);
    }
    
    /**
     * Both cup kinds share the same CDN image URL and local cup drawable; only the description,
     * title and target URL differ by type. An unknown type leaves content, title and target URL as
     * empty strings.
     */
    private void shareCup(int level, int num, int score, int type) {
        String achieve = AchievementItemEntity.getLevelStr(level);
        String content = "";
        String title = "";
        String targetUrl = "";
        switch (type) {
            case TYPE_SHARE_SIGN_CUP:
                content = this.getShareSignCupDesc(score);
                title = this.getShareSignCupTitle(achieve, score);
                targetUrl = this.activity.getString(R.string.share_sign_cup_target_url);
                break;
                
            case TYPE_SHARE_LOVE_CUP:
                content = this.getShareloveCupDesc(score);
                title = this.getShareLoveCupTitle(achieve, score);
                targetUrl = this.activity.getString(R.string.share_love_cup_target_url);
                break;
            default:
                break;
        }
        
        String imageUrl = ServerCfg.CDN + 
                "/resources/icon/medal/cup.jpg";
        
        ShareParam shareParam = new ShareParam();
        shareParam.setImgUrl(imageUrl);
        shareParam.setContent(content);
        shareParam.setTitle(title);
        shareParam.setTargetUrl(targetUrl);
        
        // decodeResource can return null, so the bitmap is attached only when decoding succeeded;
        // the image URL is set either way.
        Bitmap bm = BitmapFactory.decodeResource(this.activity.getResources(),
                R.drawable.achievement_dialog_icon_cup);
        if(bm != null){
            shareParam.setImg(bm);
        }

        _popWindow = new SharePopupWindow(this.activity, shareParam, "2", "v190_archivement");
        _popWindow.showPopWindow(activity.getWindow().getDecorView());
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    private String getShareLevelTitle(String achieve) {
        String format = activity.getString(R.string.share_sign_title);
        return String.format(format, achieve);
    }
    
    private String getShareLevelDesc(String achieve, int num) {
        String format = activity.getString(R.string.share_sign_desc);
        return String.format(format, achieve, num);
    }
    
    
    /**
     * Shares a sign level rather than a cup: the text uses the level name and num, and the image
     * URL is built from the level, e.g. level 4 gives CDN + "/resources/icon/medal/sign_4.jpg".
     * The attached bitmap is the local sign icon for that same level.
     */
    public void shareLevel(int level, int num, int score) {
        String achieve = AchievementItemEntity.getLevelStr(level);
        String content = this.getShareLevelDesc(achieve, num);
        String title = this.getShareLevelTitle(achieve);
        String targetUrl = this.activity.getString(R.string.share_sign_target_url);
        
        String imageUrl = ServerCfg.CDN + 
                "/resources/icon/medal/sign_" + level + ".jpg";
        
        ShareParam shareParam = new ShareParam();
        shareParam.setImgUrl(imageUrl);
        shareParam.setContent(content);
        shareParam.setTitle(title);
        shareParam.setTargetUrl(targetUrl);

        int id = AchievementItemEntity.getSignLevelIcon(level);
        Bitmap bm = BitmapFactory.decodeResource(this.activity.getResources(), id);
        if(bm != null){
            shareParam.setImg(bm);
        }
        
        _popWindow = new SharePopupWindow(this.activity, shareParam, "2", "v190_archivement");
        _popWindow.showPopWindow(activity.getWindow().getDecorView());
    }
    
    /**
     * False when uid is null; otherwise compares uid with the logged-in account's uid.
     */
    public boolean isUserSelf(String uid) {
        String auid = new LoginBusiness(this.activity).getAccount().getUid();
        return uid != null && uid.equals(auid);
    }
    
    /**
     * Fetches one user's sign medal info by userId alone, with no auth fields and no loading
     * dialog.
     */
    public void loadSignData(String uid, HttpRequestHelper.Callback callback) {
        String SIGN_MEDAL_INFO_GET = ServerCfg.HOST 
                + "/mobi/v6/achievement/sign_medal_info_get.json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", uid);
        HttpRequestHelper helper = new HttpRequestHelper(this.activity, callback);
        helper.startGetting(SIGN_MEDAL_INFO_GET, params);
    }
    
    /**
     * Unlike parseAchievementSignData, this throws JSONException instead of returning null, and
     * fills only the level and sign count.
     */
    public AchievementSignEntity parseSignData(JSONObject jsonObject)
            throws JSONException {

        JSONObject dataObj = jsonObject.getJSONObject("data");
        
        AchievementSignEntity entity = new AchievementSignEntity();
        entity.setCurLevel(dataObj.getInt("reachedLevel"));
        entity.setSignCnt(dataObj.getInt("signCount"));
        
        return entity;
    }
    
    /**
     * Love counterpart of loadSignData, with the same userId-only request.
     */
    public void loadLoveData(String uid, HttpRequestHelper.Callback callback) {
        String LOVE_MEDAL_INFO_GET = ServerCfg.HOST 
                + "/mobi/v6/achievement/good_medal_info_get.json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", uid);
        
        HttpRequestHelper helper = new HttpRequestHelper(this.activity, callback);
        helper.startGetting(LOVE_MEDAL_INFO_GET, params);
    }
    
    /**
     * Sets only level and the two counts; the total, limits and item list keep their defaults, so
     * readers must add the counts themselves, as AchievementLoveDialog does.
     */
    public AchievementLoveEntity parseLoveData(JSONObject jsonObject)
            throws JSONException {
        JSONObject dataObj = jsonObject.getJSONObject("data");
        
        AchievementLoveEntity entity = new AchievementLoveEntity();
        entity.setCurLevel(dataObj.getInt("reachedLevel"));
        entity.setLoveReceiveCnt(dataObj.getInt("recvedCount"));
        entity.setLoveSendCnt(dataObj.getInt("sentCount"));
        
        return entity;
    }
}
