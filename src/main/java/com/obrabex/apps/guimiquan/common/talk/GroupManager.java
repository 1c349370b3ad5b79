package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;

import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * Group-chat variant. Every group message is stored under the group id, which arrives in toUid.
 * Latest-message entries are tagged type 1.
 */
class GroupManager extends AbsClientManager {
    
    public GroupManager(Context context, String uid, Callback callback) {
        super(context, uid, callback);
    }

    @Override
    public void updateMsgState(String msgId, int msgState) {
        TalkModel.instance().updateGroupMsgState(msgId, msgState);        
    }

    @Override
    protected void writeTalkMessageItem(TalkMsgItem tmi) {
        TalkModel.instance().addGroupMsg(tmi);
    }

    @Override
    protected LatestMsgEntity getTalkRecvLatestMsg(TalkMsgItem tmi, String latestMsgContent, int currentUnReadCount) {
        int unReadCount = currentUnReadCount;
        
        // 广播消息只有类型 4、5 计入未读
        if (tmi.msgType != 8) {
            unReadCount++;
        } else {
            TalkGroupBroadcastData talkGroupBroadcastData = TalkGroupBroadcastData.create(tmi.msg);
            if (null != talkGroupBroadcastData && (4 == talkGroupBroadcastData.getType() 
                || 5 == talkGroupBroadcastData.getType())) {
                unReadCount++;                                
            }            
        }
        
        if (tmi.fromUid.equals(getUid())) { // 消息是我自己发出去的
            unReadCount = 0;
        }
        
        // The conversation key is always the group, even when another member sent the message. The
        // actual sender is kept in userId.
        String latestFriendId = tmi.toUid;

        LatestMsgEntity lm = new LatestMsgEntity(latestFriendId, latestMsgContent, tmi.sendTime, unReadCount,
                tmi.msgType, tmi.msgId, 0);
        
        String msgDraft = getLastDraft(latestFriendId);
        if (msgDraft != null) {
            lm.msgDraft = msgDraft;
        }
        lm.userId = tmi.fromUid;
        return lm;
    }

    @Override
    protected boolean doActionBeforeWriteToMole(TalkMsgItem tmi) {        
        if (tmi.msgType == 8) {
            String groupId = tmi.toUid;            
            
            String currentTalkFriendId = TalkModel.instance().getTalkingFriendId();
            if (currentTalkFriendId != null && currentTalkFriendId.equals(groupId)) {
                return true;
            }
            
            TalkGroupBroadcastData data = TalkGroupBroadcastData.create(tmi.msg);
            // A broadcast that cannot be parsed is logged and still written.
            if (null == data) {
                SwitchLogger.e("GroupMannager", "doActionBeforeWriteToMole with group broadcast data null");
                return true;
            }
            
            switch (data.getType()) {
            case 2:
                // 被移除的是当前用户
                if (data.getPassiveId().equals(getUid())) {                    
                    // The local group and its messages are dropped before returning false, so
                    // nothing more is done with this message.
                    TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(groupId);
                    
                    MineGroupModel.getInstance(_context).removeGroupEntity(groupId);                    
                    return false;
                }
                
                return true;
            // Falls through into case 3 on purpose. For this user the welcome text is swapped in
            // first, then join handling runs.
            case 8:
                if (data.getPassiveId().equals(getUid())) {
                    data.setContent("欢迎加入本群，赶紧跟蜜蜜们打个招呼吧(⊙o⊙)");
                    // tmi.msg must be reassigned, because changing data alone does not change the
                    // message that gets stored.
                    tmi.msg = data.getTalkMsg();
                }
                // 继续按加入处理
            case 3:
                if (data.getPassiveId().equals(getUid())) {
                    
                    // This user joined: set the delayed-flower and announcement flags, then reload
                    // the group list from the network.
                    TalkUserHabitModel.getInstance(_context, getUid()).setDelayGroupFlowerShow(groupId, true);                
                    TalkUserHabitModel.getInstance(_context, getUid()).setGroupAnnounceShow(groupId, true);
                    MineGroupModel.getInstance(_context).getFromNetWork(null);
                }
                else {
                    // 其他用户加入该群组，刷新群信息
                    MineGroupEntity groupEntity = MineGroupModel.getInstance(_context).getGroupInfo(groupId);
                    
                    // Groups not in the local list are skipped; nothing is fetched for them.
                    if (null != groupEntity) {
                        groupEntity.getGroupInfoFromNetWork(_context, null);
                    }                   
                }
                
                return true;
                
            // 广播更新群公告
            case 4:
                // 将群公告 保存
                MineGroupEntity entity = MineGroupModel.getInstance(_context).getGroupInfo(groupId);
                // The announcement is saved only when the group and its info are cached locally.
                // The show flag below is set either way.
                if (entity != null) {
                    GroupInfo groupInfo = entity.getGroupInfo();
                    if (groupInfo != null) {
                        groupInfo.setGroupAnnouncement(data.getAnnouncement());
                    }
                }

                TalkUserHabitModel.getInstance(_context, getUid()).setGroupAnnounceShow(groupId, true);
                
                return true;
            case 7:
                // Unlike case 2, there is no passiveId check, so every member drops the group.
                TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(groupId);
                
                MineGroupModel.getInstance(_context).removeGroupEntity(groupId);                    
                return false; // 后面不用处理了           
            default:
                break;
            }             
        }
        
        return super.doActionBeforeWriteToMole(tmi);
    }

    public void talkGroupBroadCast(String toUid, String msgId, String msg) {
        // Records a broadcast this user sent, with msgType 8, under the id the sender already
        // used.
        TalkMsgItem tmi = new TalkMsgItem(msgId, getUid(), toUid, msg, 0, 8);
        writeTalkMessageItem(tmi);
    }
    
    @Override
    protected void writeLatestTalkFriend(LatestMsgEntity lm) {
        // Type 1 marks a group entry (TalkManager uses 0). Both overloads must set the same value.
        lm.type = 1;
        TalkModel.instance().setLatestMsg(lm);
    }

    @Override
    protected void writeLatestTalkFriend(LatestMsgEntity lm, boolean isDipatch) {
        lm.type = 1;
        TalkModel.instance().addLatestMsg(lm, isDipatch);
    }
    
    @Override
    protected String getLatestFriendMsg(TalkMsgItem tmi) {
        // 讨论组 广播消息处理 显示内容
        if (tmi.msgType == 8) {            
            TalkGroupBroadcastData data = TalkGroupBroadcastData.create(tmi.msg);
            // A broadcast with null content falls back to the base text, even if it carries an
            // announcement.
            if (null != data && data.getContent() != null) {
                // 群公告更新 特殊显示
                if (4 == data.getType() && null != data.getAnnouncement() 
                    && data.getAnnouncement().length() > 0) {
                    return "[新公告] " + data.getAnnouncement();
                }
                
                return data.getContent(); 
            }            
        }
        
        return super.getLatestFriendMsg(tmi);
    }

    @Override
    protected void recordUploadPicSucc(String msgId, String msg) {        
        TalkModel.instance().recordUploadGroupPicSucc(msgId, msg);
    }

    @Override
    protected void recordUploadAudioSucc(String msgId, String msg) {        
        TalkModel.instance().recordUploadGroupAudioSucc(msgId, msg);
    }

    @Override
    protected void addTipIfNeed(TalkMsgItem tmi) {
        if(tmi.msgType == 0 || 4 == tmi.msgType){
            // Tips are only for msgType 0 and 4, and they are keyed by the group id, not the
            // sender.
            addTipIfNeed(tmi.msg, tmi.toUid);
        }
    }
    
}
