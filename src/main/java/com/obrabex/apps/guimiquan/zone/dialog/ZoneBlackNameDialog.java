/*
 * Asks the user to confirm adding the viewed user to, or removing them from, their blacklist, then
 * sends the matching request and updates local state from the reply. The constructor picks the
 * prompt from zoneEntity.isInMyBlackList, and OK calls addBlackName(), which reads the same flag
 * to choose between ZoneDataMaker.removeBlackName and addBlackName. The shared HttpListener reads
 * the flag again. On success it flips the flag, shows a tip, refreshes the activity and resyncs
 * the blacklist id list. On error the flag is untouched, so it still tells which action failed.
 */
package com.obrabex.apps.guimiquan.zone.dialog;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.zone.ZoneDataMaker;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONObject;

public class ZoneBlackNameDialog {
    
    private ZoneMainActivity activity;
    private ZoneEntity zoneEntity;
    private GmqAlertDialog dialog;
    
    /**
     * OK starts the request and returns true; cancel does nothing.
     */
    private GmqAlertDialog.Callback callback = new GmqAlertDialog.Callback() {

        @Override
        public boolean onOk() {
            addBlackName();
            return true;
        }

        @Override
        public void onCancel() {
        }
        
    };

    public ZoneBlackNameDialog(ZoneMainActivity activity, ZoneEntity zoneEntity){
        this.activity = activity;
        this.zoneEntity = zoneEntity;
        // The flag is read once here to pick the wording: "remove from blacklist?" when already
        // listed, otherwise "add to blacklist?".
        if(zoneEntity.isInMyBlackList){
            dialog = new GmqAlertDialog(activity, "是否确认将该用户移出黑名单", "确定", "取消", callback);
        }
        else{
            dialog = new GmqAlertDialog(activity, "是否确认将该用户加入黑名单", "确定", "取消", callback);
        }
    }
    
    public void show(){
        dialog.show();
    }
    
    /**
     * Handles both directions despite the name; the direction comes from the entity's flag at the
     * moment OK is pressed.
     */
    private void addBlackName() {
        HttpListener listener = new HttpListener(){
            @Override
            public void onReceive(int ret, JSONObject dataJson) {
                // The flag still holds the state from before the request, so this branch means a
                // removal just succeeded.
                if(zoneEntity.isInMyBlackList){
                    zoneEntity.isInMyBlackList = false;
                    Tip.show(activity, R.string.zone_tip_remove_blackname_success);
                }
                else{
                    // The count is recorded only when adding to the blacklist, not when removing.
                    MtaNewCfg.count(activity, "v180_blacklist_num");
                    
                    zoneEntity.isInMyBlackList = true;
                    // Blacklisting also ends the friendship locally: the entity stops being a
                    // friend and the local friend record for this uid is deleted.
                    zoneEntity.isMyFriend = false;
                    MineFriendModel.instance().deleteLocalFriend(zoneEntity.uid);
                    Tip.show(activity, R.string.zone_tip_add_blackname_success);
                }
                // The reply can arrive after the user has left the page, so refresh only runs
                // while the activity is still alive.
                if(!activity.isFinishing()){
                    activity.refresh();
                }
                //拉黑或移出黑名单需更新我的黑名单列表
                MBILModel.instance().syncIdListFromNetwork(true);
            }
            @Override
            public void onError() {
                // onError never changes the flag, so it still shows which action was attempted and
                // selects the matching failure tip.
                if(zoneEntity.isInMyBlackList){
                    Tip.show(activity, R.string.zone_tip_remove_blackname_failed);
                }
                else{
                    Tip.show(activity, R.string.zone_tip_add_blackname_failed);
                }
            }
        };
        
        if(zoneEntity.isInMyBlackList){
            new ZoneDataMaker().removeBlackName(activity, zoneEntity.uid, listener);
        }
        else{
            new ZoneDataMaker().addBlackName(activity, zoneEntity.uid, listener);
        }
    }
}
