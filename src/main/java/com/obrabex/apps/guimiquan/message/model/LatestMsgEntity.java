package com.obrabex.apps.guimiquan.message.model;

/**
 * One conversation in the message list (a latest_friend row): the id of the friend, group or
 * notice kind, the preview text, its time (ms), unread count, message type, id and send state,
 * the draft, and what kind of row it is (type, see TalkLatestFriend.TYPE_*). userId is the last
 * sender of a group message.
 */
public class LatestMsgEntity {
    public String friendId = null;
    public String msg = null;
    public long msgTime = 0;
    public int unreadCount = 0;
    public int msgType = 0;
    public String msgId = "";
    public int msgState = 0;
    /**
     * An empty draft means none; the list shows the draft in place of msg only when it has text.
     */
    public String msgDraft = "";
    /**
     * The first constructor leaves type 0; MPTFragment opens and draws any type outside its named
     * cases as a private chat.
     */
    public int type = 0;
    public String userId = null;

    public LatestMsgEntity(String friendId, String msg, long msgTime, int unreadCount,
                           int msgType, String msgId, int msgState) {
        this.friendId = friendId;
        this.msg = msg;
        this.msgTime = msgTime;
        this.unreadCount = unreadCount;
        this.msgType = msgType;
        this.msgId = msgId;
        this.msgState = msgState;
    }

    /**
     * A row that holds no message yet, of the given kind (type).
     */
    public LatestMsgEntity(String friendId, String msg, long msgTime, int unreadCount, int type) {
        this.friendId = friendId;
        this.msg = msg;
        this.msgTime = msgTime;
        this.unreadCount = unreadCount;
        this.type = type;
    }
}
