/*
 * Builds the article screen's server requests and turns their JSON responses into entities. The
 * requests load the detail, load a page of replies, post a reply, and add or remove a collect.
 * Each request method hands the caller's callback to a new HttpRequestHelper, and the parse
 * methods are for use on the matching responses. link routes app-scheme URLs to LinkFactory and
 * others to a web page. sendReply blocks repeat sends with a flag and a 3 second gap, and the flag
 * is cleared only by setSendReply.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartHoleDetailLogic {
    private Activity activity;
    /**
     * Set when a reply request starts and cleared only by setSendReply; while true, sendReply
     * returns without feedback.
     */
    private boolean isSendReply = false;
    /**
     * Time in milliseconds of the last send that passed every check, used for the 3000 ms gap.
     */
    private long beforeTime = 0;
    private LoginBusiness loginBusiness = null;

    public HeartHoleDetailLogic(Activity activity) {
        this.activity = activity;
        loginBusiness = new LoginBusiness(activity);
    }

    public void getHeartHoleDeteil(String id, HttpRequestHelper.Callback callback) {
        String ARTICLE_DETAIL = ServerCfg.HOST + "/mobi/v6/hearthole/article_detail.json";
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        Map<String, String> params = new HashMap<String, String>();
        // Credentials are added only for a logged-in user, so the detail request also works
        // without an account.
        if (loginBusiness.isLogon()) {
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        params.put("id", id);
        helper.startGetting(ARTICLE_DETAIL, params);

    }

    /**
     * Fills the passed entity in place from the "data" object and returns it. Each getString field
     * must be present or a JSONException is thrown. iscollect and shareImg use optString and
     * become "" when absent. The body list is replaced by a new list in server order.
     */
    public HeartHoleDetailEntity parseHeartHoleDetailContent(HeartHoleDetailEntity entity, JSONObject json) throws JSONException {
        JSONObject jsonObject = json.getJSONObject("data");
        entity.setTitle(jsonObject.getString("title"));
        entity.setReadCount(jsonObject.getString("read"));
        entity.setFrom(jsonObject.getString("from"));
        entity.setFromLink(jsonObject.getString("fromurl"));
        entity.setLinkType(jsonObject.getString("urltype"));
        entity.setCategory(jsonObject.getString("category"));

        entity.setIsCollect(jsonObject.optString("iscollect"));
        entity.setShareImg(jsonObject.optString("shareImg"));

        JSONArray contentJsonArray = jsonObject.getJSONArray("content");
        List<HeartHoleDetailContentEntity> contentEntities = new ArrayList<HeartHoleDetailContentEntity>();
        int size = contentJsonArray.length();
        for (int i = 0; i < size; i++) {
            contentEntities.add(parseContentEntity(contentJsonArray.getJSONObject(i)));
        }
        entity.setContentEntities(contentEntities);
        return entity;
    }

    private HeartHoleDetailContentEntity parseContentEntity(JSONObject json) throws JSONException {
        HeartHoleDetailContentEntity entity = new HeartHoleDetailContentEntity();
        entity.type = json.getInt("type");
        entity.content = json.getString("detail");
        // Only picture entries read link, linkType and ratio; text entries keep "" and 0.
        if (entity.type == HeartHoleDetailContentEntity.TYPE_CONTENT_PIC) {
            entity.link = json.getString("link");
            entity.linkType = json.getString("linkType");
            entity.ratio = json.getDouble("ratio");
        }
        return entity;
    }

    public void getHeartHoleDeteilReplyList(String id, String beforeid, HttpRequestHelper.Callback callback) {
        String ARTICLE_DETAIL = ServerCfg.HOST + "/mobi/v6/hearthole/article_post_list.json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        // beforeid is a paging key and is left out when null or empty, so the request then carries
        // only the article id.
        if (beforeid != null && !"".equals(beforeid)) {
            params.put("beforeid", beforeid);
        }

        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        helper.startGetting(ARTICLE_DETAIL, params);
    }

    /**
     * Returns a new entity holding only the total and the replies; its other fields keep their
     * defaults. "total" must be present.
     */
    public HeartHoleDetailEntity parseHeartHoleReplyEntities(JSONObject json) throws JSONException {
        HeartHoleDetailEntity entity = new HeartHoleDetailEntity();
        entity.setReplyCount(json.getInt("total"));
        List<HeartHoleReplyEntity> replyEntities = entity.getReplyEntities();
        JSONArray replyJsonArray = json.optJSONArray("data");
        int size = replyJsonArray.length();
        for (int i = 0; i < size; i++) {
            replyEntities.add(parseOneHeartHoleReplyEntity(replyJsonArray.getJSONObject(i)));
        }
        return entity;
    }

    private HeartHoleReplyEntity parseOneHeartHoleReplyEntity(JSONObject json) throws JSONException {
        HeartHoleReplyEntity replyEntity = new HeartHoleReplyEntity();
        replyEntity.id = json.getString("pid");
        replyEntity.content = json.getString("content");
        replyEntity.dateLine = json.getString("dateline");
        replyEntity.userId = json.getString("userid");
        replyEntity.userLevel = json.getInt("userlevel");
        // Whether "userinfo" is present decides anonymity; for an anonymous reply the name and
        // icon fields are left as the reply entity sets them.
        if (json.has("userinfo")) {
            replyEntity.isAnonymous = false;
            JSONObject userJson = json.getJSONObject("userinfo");
            replyEntity.userName = userJson.getString("name");
            replyEntity.userIcon = userJson.getString("icon");
        } else {
            replyEntity.isAnonymous = true;
        }
        return replyEntity;
    }

    public void link(String type, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("gmq".equals(scheme) || "guimiquan".equals(scheme)) {
            LinkFactory.execute(activity, url);
        } else {
            goToBrowser(type, url);
        }
    }

    private void goToBrowser(String type, String url) {
        if (url != null) {
            // The prefix check also keeps https URLs as they are.
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            // Type "0" opens the page in H5Activity with an empty title; any other type goes to
            // LinkFactory.http.
            if ("0".equals(type)) {
                Intent intent = new Intent(activity, H5Activity.class);
                intent.putExtra(H5Activity.INTENT_TITLE, "");
                intent.putExtra(H5Activity.INTENT_URL, url);
                activity.startActivity(intent);
            } else {
                LinkFactory.http(activity, url);
            }
        }

    }

    /**
     * Must be called when a reply request finishes; until then every later sendReply call returns
     * silently.
     */
    public void setSendReply() {
        isSendReply = false;
    }

    /**
     * Checks run in order: pending send, empty content, connectivity, then the 3000 ms gap. Only
     * the exact empty string counts as empty; content made of spaces goes through. The account
     * must exist, since auth and pauth are read with no login check.
     */
    public void sendReply(String id, String content, boolean isAnoym, HttpRequestHelper.Callback callback) {
        if (isSendReply) {
            return;
        }
        if (content.equals("")) {
            Tip.show(activity, activity.getResources().getString(R.string.reply_content_null_tip));
            return;
        }
        if (!NetUtil.isConnected(activity)) {
            Tip.show(activity, activity.getResources().getString(R.string.connect_failed));
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - beforeTime < 3000L) {
            Tip.show(activity, "发表时间太短！");
            return;
        }
        // The flag and time are updated only after all checks pass, so a rejected try does not
        // restart the gap. For example, with a send accepted at 10000 ms and the flag cleared, a
        // try at 12500 ms is refused (2500 < 3000) and one at 13000 ms goes through.
        isSendReply = true;
        beforeTime = currentTime;
        GmqLoadingDialog.create(activity, R.string.reply_loading_text);

        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("id", id);
        params.put("content", content);
        params.put("isanonymous", isAnoym ? "1" : "0");

        String ARTICLE_POST_ADD = ServerCfg.HOST + "/mobi/v6/hearthole/article_post_add.json";
        helper.startGetting(ARTICLE_POST_ADD, params);
    }

    /**
     * Builds the new reply locally from the text and anonymity the user sent, pid and dateline
     * from the response, and the current user's id, icon, name and level from MineInfoModel, with
     * isAuthor set to true.
     */
    public HeartHoleReplyEntity parseReply(String content, boolean isAnony, JSONObject json) throws JSONException {
        HeartHoleReplyEntity replyEntity = new HeartHoleReplyEntity();
        replyEntity.id = json.getString("pid");
        replyEntity.dateLine = json.getString("dateline");
        replyEntity.content = content;
        replyEntity.isAnonymous = isAnony;
        replyEntity.isAuthor = true;

        MineInfoModel model = MineInfoModel.instance();
        replyEntity.userId = model.getUid();
        replyEntity.userIcon = model.getIcon();
        replyEntity.userName = model.getName();
        replyEntity.userLevel = model.getLevel();
        return replyEntity;
    }

    /**
     * isCollect true calls the add endpoint and false the delete endpoint; both send the same
     * credentials and article id.
     */
    public void collectOrCancelCollect(String id, boolean isCollect, HttpRequestHelper.Callback callback) {
        String url;
        if (isCollect) {
            url = ServerCfg.HOST + "/mobi/v6/hearthole/article_collect_add.json";
        } else {
            url = ServerCfg.HOST + "/mobi/v6/hearthole/article_collect_del.json";
        }
        HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("id", id);
        helper.startGetting(url, params);
    }

    /**
     * Uses the first text entry as the share description and skips pictures; returns "" when the
     * list is null, empty or has no text entry.
     */
    public String getShareDesc(List<HeartHoleDetailContentEntity> contentEntities) {
        if (contentEntities == null || contentEntities.size() == 0) {
            return "";
        }
        int size = contentEntities.size();
        for (int i = 0; i < size; i++) {
            HeartHoleDetailContentEntity contentEntity = contentEntities.get(i);
            if (contentEntity.type == HeartHoleDetailContentEntity.TYPE_CONTENT_MSG) {
                String content = contentEntity.content;
                // Text longer than 50 characters is cut, e.g. a 120-character message becomes its
                // first 50 characters plus "...", 53 in all.
                if (content.length() > 50) {
                    content = content.substring(0, 50) + "...";
                }
                return content;
            }
        }
        return "";
    }
}
