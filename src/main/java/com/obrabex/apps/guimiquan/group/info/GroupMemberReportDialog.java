/*
 * Lets the user pick a report reason for one group member, confirm it, and then send one request
 * that blacklists the member in the group and carries the chosen report type. The menu entries are
 * the names from the given ReportEntity list, and the chosen index maps back into the same list to
 * get the type id, so the two must stay aligned. Success is signalled through
 * GroupMemberMenuDialog.Callback.onBlackSucc.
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
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberReportDialog {
    
    private Activity activity;
    
    private GmqMenuDialog dialog;
    
    private GroupMember groupMember;
    
    private String groupId;
    
    private List<ReportEntity> reportEntitys;
    
    private GroupMemberMenuDialog.Callback callback;
    
    public GroupMemberReportDialog(Activity activity, GroupMember groupMember, String groupId,
            List<ReportEntity> reportEntitys, GroupMemberMenuDialog.Callback callback) {
        this.activity = activity;
        this.groupMember = groupMember;
        this.groupId = groupId;
        this.reportEntitys = reportEntitys;
        this.callback = callback;
        // Must run here because show dereferences dialog.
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
        // Adds one menu entry per report entity, in list order; an empty list gives a menu with no
        // entries.
        for (int i = 0; i < reportEntitys.size(); i++) {
            strList.add(reportEntitys.get(i).name);
        }
        dialog = new GmqMenuDialog(activity, "举 报用户", strList, new GmqMenuDialog.Callback() {
            
            @Override
            public void onItemClick(int position) {
                // The position indexes reportEntitys directly, which relies on strList having been
                // built from that list in the same order.
                showDeleteDialog(reportEntitys.get(position).id);
            }

            @Override
            public void onCancel() {

            }
        });
    }
    
    /**
     * Asks the user to confirm the blacklist-and-report action; reportType, the selected entity's
     * id, is carried through to report.
     */
    private void showDeleteDialog(final String reportType) {
        
        String content = "是否确认要对" + groupMember.getName() + "用户进行拉黑并举报操作";
        GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(activity, content, "删除", "取消", new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                report(reportType);
                return true;
            }

            @Override
            public void onCancel() {

            }
        });
        gmqAlertDialog.show();
    }
    
    private void report(final String reportType) {
        
        // Returns before the loading dialog opens, so nothing needs cancelling.
        if (!NetUtil.isConnected(activity)) {
            Tip.show(activity, R.string.network_exception);
            return;
        }
        String GROUP_BLACKLIST_ADD = ServerCfg.HOST + "/mobi/v6/group/group_blacklist_add.json";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth", new LoginBusiness(activity).getAccount().getAuth());
        params.put("pauth", new LoginBusiness(activity).getAccount().getPauth());
        params.put("groupId", groupId);
        params.put("uid", groupMember.getId());
        // A fixed report flag and the chosen reportType are sent along with the group and member
        // ids.
        params.put("report", "1");
        params.put("reportType", reportType);
        
        GmqLoadingDialog.create(activity, "正在执行操作...");
        
        NHttpRequestHelper<Object> helper = new NHttpRequestHelper<Object>(activity, new NHttpRequestHelper.Callback<Object>() {

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return null;
            }

            @Override
            public void onSuccess(Object response) {
                // The loading dialog is cancelled first on both the success and the error path, so
                // it never outlives the request.
                GmqLoadingDialog.cancel();
                Tip.show(activity, "拉黑并举报成功");
                if (callback != null) {
                    callback.onBlackSucc();
                }
            }

            @Override
            public void onError(int ret, JSONObject json) {
                GmqLoadingDialog.cancel();
                if (json != null && json.has("msg")) {
                    // Codes 38 and 140 fire onBlackSucc but still go on to show the server's
                    // message, or the generic network tip when that message is empty.
                    if (ret == 38 || ret == 140) {
                        // 这些错误码同样按拉黑成功回调
                        if (callback != null) {
                            callback.onBlackSucc();
                        }
                    }
                    String errorMsg = json.optString("msg", "");
                    if (errorMsg != null && !"".equals(errorMsg)) {
                        Tip.show(activity, errorMsg);
                        return;
                    }
                }
                // Reached when there is no error body, no msg key, or an empty msg.
                Tip.show(activity, R.string.network_exception);
            }
        });
        helper.startGetting(GROUP_BLACKLIST_ADD, params);
    }

}
