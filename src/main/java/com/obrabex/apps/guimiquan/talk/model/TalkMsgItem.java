/*
 * Plain holder for one chat message row, with msgState values for delivery and upload outcomes.
 */
package com.obrabex.apps.guimiquan.talk.model;

public class TalkMsgItem {
    //消息状态
    public static final int MSG_STATE_SUCC = 0;
    public static final int MSG_STATE_FAIL = 1;
    public static final int MSG_STATE_SENDING = 2;
    public static final int MSG_STATE_UPLOADING = 3;
    public static final int MSG_STATE_UPLOAD_FAIL = 4;

    /**
     * Marks an item whose state was never set; it is the default for msgState.
     */
    public static final int MSG_STATE_NULL = -1;

    public String msgId = null;
    public String fromUid = null;
    public String toUid = null;
    public String msg = null;
    public int msgState = MSG_STATE_NULL;
    public long sendTime = 0;
    public long createTime = 0;
    public int msgType = 0;
    /**
     * Set to true only through init, that is, by the three full constructors; the id-only and
     * no-argument constructors leave it false.
     */
    public boolean exist = false; //是否真正存在

    public TalkMsgItem() {
        exist = false;
    }

    public TalkMsgItem(String msgId) {
        this.msgId = msgId;
        exist = false;
    }

    public TalkMsgItem(String msgId, String fromUid, String toUid, String msg, int msgState, int msgType) {
        // One timestamp is used for both sendTime and createTime, so the two are equal for a newly
        // built message.
        long currTime = System.currentTimeMillis();
        init(msgId, fromUid, toUid, msg, msgState, currTime, currTime, msgType);
    }
    public TalkMsgItem(String msgId, String fromUid, String toUid, String msg, int msgState, long sendTime, int msgType) {
        // sendTime comes from the caller, while createTime is the current time.
        long currTime = System.currentTimeMillis();
        init(msgId, fromUid, toUid, msg, msgState, sendTime, currTime, msgType);
    }

    /**
     * Both times come from the caller, and msgType is fixed at 0.
     */
    public TalkMsgItem(String msgId, String fromUid, String toUid, String msg, int msgState, long sendTime, long createTime) {
        init(msgId, fromUid, toUid, msg, msgState, sendTime, createTime, 0);
    }

    private void init(String msgId, String fromUid, String toUid, String msg, int msgState, long sendTime, long createTime, int msgType) {
        this.msgId = msgId;
        this.fromUid = fromUid;
        this.toUid = toUid;
        this.msg = msg;
        this.msgState = msgState;
        this.sendTime = sendTime;
        this.createTime = createTime;
        this.msgType = msgType;

        exist = true;
    }
}
