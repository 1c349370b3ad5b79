/*
 * Shows a two-entry action menu for one group member and carries out the chosen action. The first
 * entry asks for confirmation and then sends a remove request for the member. The second opens
 * GroupMemberReportDialog, which handles blacklisting and reporting. Both paths report success
 * through the Callback given to the constructor: deleteSucc for a removal and onBlackSucc for a
 * blacklist. The menu is built in the constructor, so show can be called as soon as the object
 * exists.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberMenuDialog {
    
    /**
     * Implemented by the owner; each method runs when its action succeeds, and is skipped when a
     * null callback was given.
     */
    public interface Callback {
        public void deleteSucc();
        
        
        /**
         * 拉黑并举报成功
         */
        public void onBlackSucc();
    }
    
    private Activity activity;
    
    private GmqMenuDialog dialog;
    
    private GroupMember groupMember;
    
    private String groupId;
    
    /**
     * Passed on unchanged to the report dialog, which builds its menu from these entries.
     */
    private List<ReportEntity> reportEntities;
    
    private Callback callback;
    
    public GroupMemberMenuDialog(Activity activity, GroupMember groupMember, String groupId,
            List<ReportEntity> reportEntities, Callback callback) {
        this.activity = activity;
        this.groupMember = groupMember;
        this.groupId = groupId;
        this.reportEntities = reportEntities;
        this.callback = callback;
        // Must run here because show dereferences dialog, and init is what creates it.
        init();
    }

    /**
     * 显示
     */
    public void show() {
        dialog.show();
    }
    
    private void init() {
        
        List<String> strList = new ArrayList<String>();
        strList.add("移除");
        strList.add("拉黑并举报");
        // This local variable shadows the callback field; itemClick below still reads the field.
        GmqMenuDialog.Callback callback = new GmqMenuDialog.Callback() {
            
            @Override
            public void onItemClick(int position) {
                itemClick(position);
            }

            @Override
            public void onCancel() {

            }
        };
        dialog = new GmqMenuDialog(activity, "操作", strList, callback);
    }
    
    private void itemClick(int position) {
        
        // Positions follow the order in which entries were added to strList in init, so reordering
        // that list needs matching changes here.
        switch (position) {
            case 0:// 删除
                showDeleteDialog();
                break;

            case 1:// 拉黑并举报
                if (groupMember != null) {
                    // Passes the field callback, so a successful blacklist in the report dialog
                    // reaches this owner's onBlackSucc.
                    new GroupMemberReportDialog(activity, groupMember, groupId, reportEntities, callback)
                    .show();
                }
                break;

            default:
                break;
        }
    }
    
    private void showDeleteDialog() {
        
        String content = "是否确认要对" + groupMember.getName() + "用户进行移除操作";
        GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(activity, content, "删除", "取消", new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                delete();
                return true;
            }

            @Override
            public void onCancel() {

            }
        });
        gmqAlertDialog.show();
    }
    
    private void delete() {
        
        // With no connection it shows a tip and returns before the loading dialog opens, so
        // nothing is left to cancel.
        if (!NetUtil.isConnected(activity)) {
            Tip.show(activity, R.string.network_exception);
            return;
        }
        String GROUP_MEMBER_REMOVE = ServerCfg.HOST + "/mobi/v6/group/group_member_remove.json";
        Account account = new LoginBusiness(activity).getAccount();
        Map<String, String> params = new HashMap<String, String>();
        // The credentials come from the logged-in account, and groupId with the member id names
        // whom to remove.
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("groupId", groupId);
        params.put("uid", groupMember.getId());
        
        GmqLoadingDialog.create(activity, "正在执行操作...");
        
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<Object>(activity, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }

            @Override
            public void onSuccess(Object response) {
                // The loading dialog is cancelled first on both the success and the error path, so
                // it never stays open after the request ends.
                GmqLoadingDialog.cancel();
                Tip.show(activity, "移除成功");
                if (callback != null) {
                    callback.deleteSucc();
                }
            }

            @Override
            public void onError(int ret, JSONObject json) {
                GmqLoadingDialog.cancel();
                // Code 134 fires deleteSucc but still goes on to show the server's message. If
                // that message is empty, the generic network tip is shown as well, even after
                // deleteSucc has run.
                if (json != null && json.has("msg")) {
                    if (ret == 134) {
                        // 此错误码同样按移除成功回调
                        if (callback != null) {
                            callback.deleteSucc();
                        }
                    }
                    
                    String errorMsg = json.optString("msg", "");
                    
                    if (errorMsg != null && !"".equals(errorMsg)) {
                        Tip.show(activity, errorMsg);
                        return;
                    }
                }
                // Reached when the error body is missing, has no msg key, or has an empty msg.
                Tip.show(activity, R.string.network_exception);
            }
        });
        helper.startGetting(GROUP_MEMBER_REMOVE, params);
    }

}
