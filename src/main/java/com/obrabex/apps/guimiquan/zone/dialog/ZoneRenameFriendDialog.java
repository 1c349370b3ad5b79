/*
 * Asks for a remark name for a friend and saves it through ZoneDataMaker.renameFriend. Input is
 * trimmed and checked in the input dialog's OK callback. Blank input shows a tip and returns
 * false; other input starts the request. The entity's reMarkName and the page change only when the
 * request succeeds, so a failed rename keeps the old remark.
 */
package com.obrabex.apps.guimiquan.zone.dialog;

import com.obrabex.apps.guimiquan.dialog.GmqInputAlertDialog;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.zone.ZoneDataMaker;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONObject;

public class ZoneRenameFriendDialog {
    
    /**
     * Passed to GmqInputAlertDialog as its input length limit.
     */
    private final int renameMaxLength = 10;
    private ZoneMainActivity activity;
    private ZoneEntity zoneEntity;
    private GmqInputAlertDialog dialog = null;
    
    public ZoneRenameFriendDialog(ZoneMainActivity activity, ZoneEntity zoneEntity){
        this.activity = activity;
        this.zoneEntity = zoneEntity;
        init();
    }
    
    private void init() {
        dialog = new GmqInputAlertDialog(activity, activity.getString(R.string.zone_dialog_rename_title), "确定", "取消", renameMaxLength, 
                new GmqInputAlertDialog.Callback(){

                    @Override
                    public boolean onOk(String content) {
                        boolean isDismiss = true;
                        // String.valueOf turns a null content into the text "null" rather than
                        // throwing. Trimming makes "  Amy  " become "Amy", and all-space input
                        // become "", which the next check rejects.
                        String remark = new StringBuilder(String.valueOf(content)).toString().trim();
                        if(remark == null || (remark.equals(""))){
                            // isDismiss stays true except for blank input, where false is returned
                            // together with the empty-name tip.
                            isDismiss = false;
                            Tip.show(activity, R.string.zone_dialog_rename_empty);
                        }
                        else{
                            reNameFriend(remark);
                        }
                        return isDismiss;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        
        dialog.setHint("输入Ta的备注");
    }

    public void show(){
        dialog.show();
    }
    
    /**
     * remark is final so the listener can store it; it reaches the entity only in onReceive, after
     * the server call succeeds.
     */
    private void reNameFriend(final String remark) {
        HttpListener listener = new HttpListener(){
            @Override
            public void onReceive(int ret, JSONObject dataJson) {
                Tip.show(activity, R.string.zone_tip_rename_friend_success);
                zoneEntity.reMarkName = remark;
                // Refresh is skipped if the activity is already finishing when the reply arrives.
                if(!activity.isFinishing()){
                    activity.refresh();
                }
            }
            @Override
            public void onError() {
                Tip.show(activity, R.string.zone_tip_rename_friend_failed);
            }
        };
        new ZoneDataMaker().renameFriend(activity, zoneEntity.uid, listener, remark);
    }

}
