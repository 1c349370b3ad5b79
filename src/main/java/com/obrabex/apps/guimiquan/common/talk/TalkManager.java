package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;

import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkSystemData;

/**
 * One-to-one variant. Entries are keyed by the other party and tagged type 0.
 */
class TalkManager extends AbsClientManager {
    
    public TalkManager(Context context, String uid, Callback callback) {
        super(context, uid, callback);
    }

    @Override
    public void updateMsgState(String msgId, int msgState) {
        TalkModel.instance().updateMsgState(msgId, msgState);        
    }

    @Override
    protected void writeTalkMessageItem(TalkMsgItem tmi) {
        TalkModel.instance().addMsg(tmi);
    }
    
    @Override
    protected boolean doActionBeforeWriteToMole(TalkMsgItem tmi) {
        String currentTalkFriend = TalkModel.instance().getTalkingFriendId();
        // When the chat with the sender is open, this returns at once, so the delayed-flower flag
        // is never set.
        if(currentTalkFriend != null && tmi.fromUid.equals(currentTalkFriend)){
            return true;
        }
        switch(tmi.msgType) {
            case 5:
                // A system message (type 5) with the waterfall flag sets the delayed flower for
                // that sender.
                TalkSystemData talkSystemData = TalkSystemData.create(tmi.msg);
                if(talkSystemData!= null && talkSystemData.isShowWaterFall()) {
                    TalkUserHabitModel.getInstance(_context, getUid()).setDelayUserFlowerShow(tmi.fromUid, true);
                }
                break;   
            default:
                break;
        }
        return super.doActionBeforeWriteToMole(tmi);
    }

    @Override
    protected LatestMsgEntity getTalkRecvLatestMsg(TalkMsgItem tmi, String latestMsgContent, int currentUnReadCount) {
        // Every message adds one, system types included. For example, 2 unread plus an incoming
        // message gives 3.
        int unReadCount = currentUnReadCount + 1;
        
        String latestFriendId = tmi.fromUid;
        // For this user's own message the count resets to 0, and the entry is keyed by the
        // recipient instead of the sender.
        if (tmi.fromUid.equals(getUid())) { // 消息是我自己发出去的
            unReadCount = 0;
            latestFriendId = tmi.toUid;
        }
        
        LatestMsgEntity lm = new LatestMsgEntity(latestFriendId, latestMsgContent, tmi.sendTime, unReadCount,
                tmi.msgType, tmi.msgId, 0);
        String msgDraft = getLastDraft(latestFriendId);
        if (msgDraft != null) {
            lm.msgDraft = msgDraft;
        }
        return lm;
    }
    
    @Override
    protected void writeLatestTalkFriend(LatestMsgEntity lm) {
        lm.type = 0;
        TalkModel.instance().setLatestMsg(lm);
    }

    @Override
    protected void writeLatestTalkFriend(LatestMsgEntity lm, boolean isDipatch) {
        lm.type = 0;
        TalkModel.instance().addLatestMsg(lm, isDipatch);
    }

    @Override
    protected void recordUploadPicSucc(String msgId, String msg) {        
        TalkModel.instance().recordUploadPicSucc(msgId, msg);
    }

    @Override
    protected void recordUploadAudioSucc(String msgId, String msg) {        
        TalkModel.instance().recordUploadAudioSucc(msgId, msg);
    }

    @Override
    protected void addTipIfNeed(TalkMsgItem tmi) {
        if(tmi.msgType == 0 || 4 == tmi.msgType){
            // Tips are keyed by the sender, unlike the group variant, which uses the group id.
            addTipIfNeed(tmi.msg, tmi.fromUid);
        }
    }
}
