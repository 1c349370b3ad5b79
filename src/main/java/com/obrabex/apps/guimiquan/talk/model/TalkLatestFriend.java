/*
 * Plain holder for one entry of the recent-conversations list: the other party's id, the last
 * message with its time, type, state and id, the unread count and a draft.
 */
package com.obrabex.apps.guimiquan.talk.model;

public class 
TalkLatestFriend {
    /**
     * Values for the type field, matching the codes listed for latest_friend.type in
     * TalkSqlDbHelper.
     */
    public static final int TYPE_CHAT_SINGLE = 0;
    public static final int TYPE_CHAT_GROUP = 1;
    public static final int TYPE_GROUP_MSG = 2;
    public static final int TYPE_GMS_MSG = 3; //规美系统消息

    public static final int TYPE_FRIENDS_REQUEST = 4; //好友信息

    public String friendId = null;
    public String msg = null;
    public long msgTime = 0;
    public int unreadCount = 0;
    public int msgType = 0;
    public int msgState = 0;
    public String msgId = "";
    public String msgDraft = ""; //消息草稿

    public int type = 0;
    public String announcement = null; //群公告

    public TalkLatestFriend() {
    }

    /**
     * Leaves msgDraft, type and announcement at their defaults.
     */
    public TalkLatestFriend(String friendId, String msg, long msgTime,
                            int unreadCount, int msgType, String msgId, int msgState) {
        this.friendId = friendId;
        this.msg = msg;
        this.msgTime = msgTime;
        this.unreadCount = unreadCount;
        this.msgType = msgType;
        this.msgId = msgId;
        this.msgState = msgState;
    }
}
