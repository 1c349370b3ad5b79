/*
 * Confirms and performs removal of the viewed user from the friend list. The prompt is fixed at
 * construction. By default it warns that the chat history is deleted too, and a shorter question
 * is used when MineFriendModel reports the user stays in a talk relation after deletion. OK
 * records a count and calls MineFriendModel.deleteFriend. On success the entity is marked as not a
 * friend, afterDeleteFriend runs for the uid, and the activity refreshes if it is still alive.
 */
package com.obrabex.apps.guimiquan.zone.dialog;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

public class ZoneRemoveFriendDialog {
    
    private ZoneMainActivity activity;
    private ZoneEntity zoneEntity;
    private GmqAlertDialog dialog;
    
    private GmqAlertDialog.Callback callback = new GmqAlertDialog.Callback() {

        @Override
        public boolean onOk() {
            MtaNewCfg.count(activity, "v180_delete_girls");
            sendRemoveFriendRequest();
            return true;
        }

        @Override
        public void onCancel() {
        }
        
    };
    
    public ZoneRemoveFriendDialog(ZoneMainActivity activity, ZoneEntity zoneEntity){
        this.activity = activity;
        this.zoneEntity = zoneEntity;
        
        String content = "确认将蜜友\"" + zoneEntity.name + "\"删除？\n将同时删除与该蜜友的聊天记录。";
        // The chat-history warning is replaced only when a talk relation will remain after the
        // friend is deleted.
        if(MineFriendModel.instance().isInTalkRelationAfterDeleteFriend(zoneEntity.uid)){
            content = "是否确认将闺蜜" + zoneEntity.name + "删除?";
        }
        dialog = new GmqAlertDialog(activity, content, "确定", "取消", callback);
    }
    
    public void show(){
        dialog.show();
    }
    
    private void sendRemoveFriendRequest() {
        MineFriendModel.instance().deleteFriend(zoneEntity.uid, 
                new MineFriendModel.DeleteFriendCallBack(){

            @Override
            public void onSuccess() {
                Tip.show(activity, R.string.zone_tip_remove_friend_success);
                zoneEntity.isMyFriend = false;
                MineFriendModel.instance().afterDeleteFriend(zoneEntity.uid);
                if(!activity.isFinishing()){
                    activity.refresh();
                }
            }

            @Override
            public void onFail() {
                Tip.show(activity, R.string.zone_tip_remove_friend_failed);
            }
        });
    }
}
