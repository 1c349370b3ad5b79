/*
 * Group invite strategy for AddFriendsActivity: a group owner's picks go to the server invite
 * endpoint as one comma-joined uid list. A member instead sends each picked friend a chat share
 * card linking to the group. Both paths show a loading dialog and close the activity when done,
 * and every submit also reports an analytics count keyed by how many were invited. The instance is
 * Serializable so it can travel in the Intent, and its selected id list is what the picker hides.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.app.Activity;
import android.os.Handler;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAddFriendStrategy implements AddFriendsActivity.AddFriendStrategy {

    private static final long serialVersionUID = 1L;
    
    String INVITE=ServerCfg.HOST+"/mobi/v6/group/invite.json";
    private String groupId = "";
    private boolean isOwner = false;
    private String groupIcon = "";
    /**
     * Ids already selected; returned to the activity as its exclusion list and used by mtaReport
     * to choose the event.
     */
    private List<String> selectedFriendId;

    public GroupAddFriendStrategy(String groupId, String groupIcon, boolean isOwner, List<String> selectedFriendId){
        this.groupId = groupId;
        this.groupIcon = groupIcon;
        this.isOwner = isOwner;
        this.selectedFriendId = selectedFriendId;
    }
    
    @Override
    public void submit(Activity activity, final List<String> ids) {
        if(isOwner){
            sumbitPhp(activity, ids);
        }else{
            submitShare(activity, ids);
        }
        // Runs right after the send starts, not after it completes, so it counts attempts.
        mtaReport(activity, ids.size());
    }

    private void mtaReport(Activity activity, int size ){
        // With no preselected ids the count goes to the build event, e.g. 3 picks gives
        // v210_group_invite_3; otherwise the group-data event carries the same value plus whether
        // the sender is owner or member.
        if(selectedFriendId == null || selectedFriendId.size()==0){
            MtaNewCfg.count(activity, "v210_group_invite_build", "v210_group_invite_" + size);
        }else{
            Properties properties = new Properties();
            if(isOwner){
                properties.put("type", "from_groupMaster");
            }else{
                properties.put("type", "from_groupMember");
            }
            properties.put("value", "v210_group_invite_"+size);
            MtaNewCfg.count(activity, "v210_group_invite_groupdata", properties);
        }
    }
    
    private void submitShare(final Activity activity, final List<String> ids) {
        String shareUrl = ActivityURIJumper.getInternalGroupUrl(groupId);
        final TalkShareData shareData = TalkShareData.create(shareUrl, GmqUrlUtil.getSizeUrl(groupIcon, 1), "给你推荐个有趣的闺蜜群哦，点击进入群聊>>>");

        // A null share object stops the invite with an error tip, before any dialog is shown.
        if (shareData == null) {
            Tip.show(activity, R.string.talk_share_data_wrong);
            return;
        } else {
            GmqLoadingDialog.create(activity, "正在邀请蜜友...");
            // All sends run in one task posted to the current looper: one talkShare per id, then
            // the dialog closes and the activity finishes without checking per-send results.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    int size = ids.size();
                    for (int i = 0; i < size; i++) {
                        GmqTalkClient.instance().talkShare(ids.get(i), shareData);
                    }
                    GmqLoadingDialog.cancel();
                    Tip.show(activity, "邀请成功");
                    activity.finish();
                }
            });
        }
    }
    
    /**
     * Owner path: auth tokens from the logged-in account, the group id and the joined uids go to
     * the invite endpoint through startGetting.
     */
    private void sumbitPhp(final Activity activity,final List<String> ids){
        GmqLoadingDialog.create(activity, "正在邀请蜜友...");
        Account account = new LoginBusiness(activity).getAccount();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth",  account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("groupId", groupId);
        params.put("uid", getFriendIds(ids));
        
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<Object>(activity, new NHttpRequestHelper.Callback<Object>() {
            
            @Override
            public void onSuccess(Object _data) {
                GmqLoadingDialog.cancel();
                Tip.show(activity, "邀请成功");
                activity.finish();
            }
            
            @Override
            public void onError(int errorCode, JSONObject obj) {
                GmqLoadingDialog.cancel();
                // The server's msg is preferred; a missing or empty msg falls back to the generic
                // network-error text.
                if (obj != null && obj.has("msg")) {
                    String msg = obj.optString("msg", "");
                    if (msg != null && !msg.equals("")) {
                        Tip.show(activity, msg);
                    } else {
                        Tip.show(activity, R.string.network_exception);
                    }
                } else {
                    Tip.show(activity, R.string.network_exception);
                }
            }
            
            @Override
            public Object doParse(JSONObject data) throws JSONException {
                // No response body is parsed; onSuccess only needs the request to succeed.
                return null;
            }
        });
        helper.startGetting(INVITE, params);
    }

    @Override
    public List<String> getSelectedFriendsList() {
        return selectedFriendId;
    }
    
    /**
     * Joins ids with commas and no trailing separator, e.g. [a, b, c] gives "a,b,c"; an empty list
     * gives an empty string.
     */
    private String getFriendIds(List<String> ids){
        StringBuffer sb = new StringBuffer();
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            sb.append(ids.get(i));
            if(i < size - 1){
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
