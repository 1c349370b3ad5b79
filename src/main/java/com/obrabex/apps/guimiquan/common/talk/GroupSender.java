package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;

import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.talkClient.TalkClient;

/**
 * Sends through talkGroupMsg, and state updates go to the group message table to match
 * GroupManager.
 */
class GroupSender extends AbsSender {
    private GroupManager _groupManager;
    
    public GroupSender(TalkClient talkClient, Context context, GroupManager mgr, Callback callback) {
        super(talkClient, context, mgr, callback);
        _groupManager = mgr;
    }

    @Override
    public void talkClient(TalkClient talkClient, String fromUid, String toUid, String msg, int msgType, String msgId) {
        TalkClient.TalkMsg talkMsg = new TalkClient.TalkMsg(msgId, fromUid, toUid, msgType, msg);
        talkClient.talkGroupMsg(talkMsg);        
    }
    
    /**
     * Returns quietly when there is no client or no data. Otherwise the message goes out with a
     * fresh id, and the same id is used for the local copy so later state updates can find it.
     */
    public void talkGroupBroadCast(String toUid, TalkGroupBroadcastData data) {
        if (null == _talkClient) {
            SwitchLogger.d("GroupSender", "talkGroupBroadCast with talkclient null");
            return;
        }
        
        if (null == data) {
            SwitchLogger.d("GroupSender", "talkGroupBroadCast with data null");
            return;
        }
        
        String msgId = IdUtil.getUUID();
        String msg = data.getTalkMsg();
        
        talkClient(_talkClient, _talkClient.getUid(), toUid, msg, 8, msgId);
        
        // The local write happens after the send call and does not depend on its result.
        _groupManager.talkGroupBroadCast(toUid, msgId, msg);
    }    

    @Override
    public void updateMsgState(String msgId, int msgState) {
        TalkModel.instance().updateGroupMsgState(msgId, msgState);
    }
}
