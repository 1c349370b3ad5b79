/*
 * Builds the action menu shown on another user's zone page and routes each choice to a follow-up
 * dialog. The constructor reads the friend, waiting and blacklist flags of the ZoneEntity once and
 * builds a BottomListDialog whose labels and index mapping depend on them. show() and dismiss()
 * only act on that prebuilt menu. Remark, delete and blacklist choices close the menu and open
 * ZoneRenameFriendDialog, ZoneRemoveFriendDialog or ZoneBlackNameDialog with the same activity and
 * entity, so their changes land on the object this menu was built from. Report instead loads
 * reasons from BackendCfgCenter and then opens ReportPersonDialog.
 */
package com.obrabex.apps.guimiquan.zone.dialog;

import android.content.Intent;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.dialog.ReportPersonDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.zone.ZoneDataMaker;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class ZoneMenuDialog {
    
    private ZoneMainActivity activity;
    private String myUid;
    private String uid;
    private int addFriendLeftTime;
    private BottomListDialog bottomListDialog;
    private ZoneEntity zoneEntity;
    /**
     * Read only by goToTalk; when true, that method closes the activity instead of starting a new
     * chat screen.
     */
    private boolean isChatEnter = false;
    
    public ZoneMenuDialog(ZoneMainActivity activity, ZoneEntity zoneEntity, boolean isChatEnter, String myUid, int addFriendLeftTime){
        this.activity = activity;
        this.zoneEntity = zoneEntity;
        uid = zoneEntity.uid;
        this.isChatEnter = isChatEnter;
        this.myUid = myUid;
        this.addFriendLeftTime = addFriendLeftTime;
        init();
    }
    
    /**
     * Friendship is checked first, so an entity with both isMyFriend and isWaiting set gets the
     * four-item friend menu. The blacklist flag only changes the wording of the last item.
     */
    private void init() {
        if(zoneEntity.isMyFriend){ //isFriend
            initIsFriend(zoneEntity.isInMyBlackList, new LoginBusiness(activity));
        } 
        else if (zoneEntity.isWaiting) { //waiting
            initisWaiting(zoneEntity.isInMyBlackList);
        }
        else { //notFriend 
            initNotFriend(zoneEntity.isInMyBlackList);
        }
        
    }

    /**
     * Labels and switch indexes must stay aligned: index 0 is report and index 1 is the blacklist
     * item. Both "remove from blacklist" and "block" go to blackName(), which decides the
     * direction from the entity itself.
     */
    private void initNotFriend(boolean isInMyBlackList) {
        List<String> itemNames = new ArrayList<String>();
        itemNames.add("举报");
        if(isInMyBlackList){
            itemNames.add("移出黑名单");
        }
        else{
            itemNames.add("拉黑");
        }
        
        BottomListDialog.Callback callback = new BottomListDialog.Callback(){
            @Override
            public void onClick(int index) {
                switch (index) {
                case 0:
                    //举报
                    reportPerson();                   
                    break;
                case 1:
                    //拉黑
                    blackName();
                    break;
                default:
                    break;
                }
            }
            // Cancelling just closes the menu; no other action runs.
            @Override
            public void onCancel() {
                dismiss();
            }
            
        };
        
        bottomListDialog = new BottomListDialog(activity, itemNames, callback);
        
    }

    /**
     * Builds the same two-item menu and index mapping as initNotFriend, used while a friend
     * request is pending.
     */
    private void initisWaiting(boolean isInMyBlackList) {
        List<String> itemNames = new ArrayList<String>();
        itemNames.add("举报");
        if(isInMyBlackList){
            itemNames.add("移出黑名单");
        }
        else{
            itemNames.add("拉黑");
        }
        
        BottomListDialog.Callback callback = new BottomListDialog.Callback(){
            @Override
            public void onClick(int index) {
                switch (index) {
                case 0:
                    //举报
                    reportPerson();                   
                    break;
                case 1:
                    //拉黑
                    blackName();
                    break;
                default:
                    break;
                }
            }
            @Override
            public void onCancel() {
                dismiss();
            }
            
        };
        
        bottomListDialog = new BottomListDialog(activity, itemNames, callback);
        
    }

    /**
     * Four items in fixed order: remark name (0), report (1), delete friend (2) and the blacklist
     * toggle (3). For example, tapping the third row passes index 2 and opens the delete
     * confirmation.
     */
    private void initIsFriend(boolean isInMyBlackList, LoginBusiness loginBusiness) {
        //isFriend
        List<String> itemNames = new ArrayList<String>();
        itemNames.add("备注名");
        itemNames.add("举报");
        itemNames.add("删除蜜友");
        if(isInMyBlackList){
            itemNames.add("移出黑名单");
        }
        else{
            itemNames.add("拉黑");
        }
        
        BottomListDialog.Callback callback = new BottomListDialog.Callback(){
            @Override
            public void onClick(int index) {
                switch (index) {
                case 0:
                    renameFriend();                   
                    break;
                case 1:
                    reportPerson();                   
                    break;
                case 2:
                    removeFriend();
                    break;
                case 3:
                    blackName();
                    break;
                default:
                    break;
                }
            }
            
            @Override
            public void onCancel() {
                dismiss();
            }
            
        };
        
        bottomListDialog = new BottomListDialog(activity, itemNames, callback);
    }

    /**
     * Checks run in order and the first match wins: talking to yourself shows a tip; arriving from
     * a chat finishes this activity to go back to it; a non-friend or being on their blacklist
     * shows a tip; otherwise TalkActivity is started with the friend's and the logged-in user's
     * id, name and icon.
     */
    private void goToTalk(LoginBusiness loginBusiness) {
        if(myUid.equals(uid)){  //对自己
            Tip.show(activity, R.string.zone_tip_speek_toself);
        }
        else if(isChatEnter){  //从聊天页进入
            activity.finish();
        }
        else if(!zoneEntity.isMyFriend){  //对方不是自己的蜜友
            Tip.show(activity, R.string.zone_tip_speek_not_friend);
        }
        else if(zoneEntity.isInHisBlackList){   //自己在对方的黑名单中
            Tip.show(activity, R.string.zone_tip_speek_in_other_black_list);
        }
        else{
            Intent it = new Intent();
            it.setClass(activity, TalkActivity.class);
            it.putExtra("friend_id", uid);
            if(zoneEntity != null){
                String name;
                // The chat title uses the remark name when it is set and non-empty, and falls back
                // to the display name otherwise.
                if(zoneEntity.reMarkName == null || zoneEntity.reMarkName.equals("")){
                    name = zoneEntity.name;
                }
                else{
                    name = zoneEntity.reMarkName;
                }
                it.putExtra("friend_name", name);
            }
            it.putExtra("friend_icon", zoneEntity.icon);
            // The logged-in uid comes from the LoginBusiness account, while the icon comes from
            // MineInfoModel.
            it.putExtra("logon_uid", loginBusiness.getAccount().getUid());
            it.putExtra("logon_icon", MineInfoModel.instance().getIcon());
            activity.startActivity(it);
        }
    }
    
    /**
     * Each action closes the menu first, so only the new confirmation dialog stays on screen.
     */
    private void renameFriend() {
        dismiss();
        new ZoneRenameFriendDialog(activity, zoneEntity).show();
    }

    private void removeFriend() {
        dismiss();
        new ZoneRemoveFriendDialog(activity, zoneEntity).show();
    }

    private void blackName() {
        dismiss();
        new ZoneBlackNameDialog(activity, zoneEntity).show();
    }

    /**
     * Unlike the other actions, this does not close the menu. The list is final so the anonymous
     * callback can fill it. Each ReportUserType becomes a ReportEntity(type, desc) in the same
     * order, so two configured types give two report choices. On failure only a connection-error
     * tip appears and no report dialog opens.
     */
    private void reportPerson() {
        final List<ReportEntity> reportEntitys = new ArrayList<ReportEntity>();
        BackendCfgCenter bcf = BackendCfgCenter.getInstance(activity);
        bcf.get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback(){
            @Override
            public void onSucc(int type, IBackendCfg backendCfg) {
                BackendCfgMix bcm = (BackendCfgMix) backendCfg;
                List<BackendCfgMix.ReportUserType> rut = bcm.getReportUserTypeList();
                for(int i = 0; i < rut.size(); i++){
                    BackendCfgMix.ReportUserType p = rut.get(i);
                    reportEntitys.add(new ReportEntity(p.type, p.desc));
                }
                ReportPersonDialog dialog = new ReportPersonDialog(activity, zoneEntity.uid, reportEntitys);
                dialog.show();
            }

            @Override
            public void onFail(int type) {
                ZoneDataMaker.showConnectedErrorTip(activity);
            }
        });
    }

    /**
     * Guarded by a null check, so it does nothing when no menu has been built.
     */
    public void dismiss(){
        if(bottomListDialog!= null){
            bottomListDialog.dismiss();
        }
    }
    
    public void show(){
        if(bottomListDialog!= null){
            bottomListDialog.show();
        }
    }
    
}
