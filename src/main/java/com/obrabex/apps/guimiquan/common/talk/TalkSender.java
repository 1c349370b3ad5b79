package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;

import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.libs.talkClient.TalkClient;

/**
 * Sends through talk(), and state updates go to the one-to-one message table to match TalkManager.
 */
class TalkSender extends AbsSender {
    
    public TalkSender(TalkClient talkClient, Context context, AbsClientManager mgr, Callback callback) {
        super(talkClient, context, mgr, callback);
    }

    @Override
    public void talkClient(TalkClient talkClient, String fromUid, String toUid, String msg, int msgType, String msgId) {
        TalkClient.TalkMsg talkMsg = new TalkClient.TalkMsg(msgId, fromUid, toUid, msgType, msg);
        talkClient.talk(talkMsg);        
    }
    
    @Override
    public void updateMsgState(String msgId, int msgState) {
        TalkModel.instance().updateMsgState(msgId, msgState);
    }
}
