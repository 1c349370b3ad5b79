/*
 * Holds one poll's counts for four message kinds, each with its latest text or sender name and its
 * timestamp. MessageData fills it field by field and observers read it. All setters except
 * setFriendRequestDateline are package-private, so outside code can only read through the getters.
 * Before any parse, counts and timestamps are 0 and texts are null.
 */
package com.obrabex.apps.guimiquan;

public class MessageDataEntity {
    // 朋友动态数据
    private int friendTrendNum;
    private String friendTrendContent;
    private long friendTrendDateline;
    
    // 与我相关数据
    private int myMsgNum;
    private String myMsgContent;
    private long myMsgDataline;
    
    // 好友请求数据
    private int friendRequestNum;
    private String friendRequestName;
    private long friendRequestDateline;
    
    // 群组通知数据
    private int groupMsgNum;
    private String groupMsgContent;
    private long groupMsgDateline;
    
    public int getFriendTrendNum() {
        return friendTrendNum;
    }
    
    public String getFriendTrendContent() {
        return friendTrendContent;
    }
    
    public long getFriendTrendDateline() {
        return friendTrendDateline;
    }
    
    /**
     * Clamps at zero: count 3 reduced by 5 gives -2, which is stored as 0. A negative value raises
     * the count.
     */
    void reduceFriendTrendNum(int value) {
        friendTrendNum -= value;
        friendTrendNum = (friendTrendNum < 0? 0: friendTrendNum);
    }
    
    void setFriendTrendNum(int friendTrendNum) {
        this.friendTrendNum = friendTrendNum;
    }
    
    void setFriendTrendContent(String friendTrendContent) {
        this.friendTrendContent = friendTrendContent;
    }
    
    void setFriendTrendDateline(long friendTrendDateline) {
        this.friendTrendDateline = friendTrendDateline;
    }
    
    public int getMyMsgNum() {
        return myMsgNum;
    }
    
    public String getMyMsgContent() {
        return myMsgContent;
    }
    
    public long getMyMsgDataline() {
        return myMsgDataline;
    }
    
    void setMyMsgNum(int myMsgNum) {
        this.myMsgNum = myMsgNum;
    }
    
    /**
     * Same zero clamp for the my-messages count.
     */
    void reduceMyMsgNum(int value) {
        myMsgNum -= value;
        myMsgNum = (myMsgNum < 0? 0: myMsgNum);
    }
    
    void setMyMsgContent(String myMsgContent) {
        this.myMsgContent = myMsgContent;
    }
    
    void setMyMsgDataline(long myMsgDataline) {
        this.myMsgDataline = myMsgDataline;
    }
    
    public int getFriendRequestNum() {
        return friendRequestNum;
    }
    
    public String getFriendRequestName() {
        return friendRequestName;
    }
    
    public long getFriendRequestDateline() {
        return friendRequestDateline;
    }
    
    void setFriendRequestNum(int friendRequestNum) {
        this.friendRequestNum = friendRequestNum;
    }
    
    /**
     * Same zero clamp for pending friend requests.
     */
    void reduceFriendRequestNum(int value) {
        friendRequestNum -= value;
        friendRequestNum = (friendRequestNum < 0? 0: friendRequestNum);
    }
    
    void setFriendRequestName(String friendRequestName) {
        this.friendRequestName = friendRequestName;
    }
    
    public void setFriendRequestDateline(long friendRequestDateline) {
        this.friendRequestDateline = friendRequestDateline;
    }
    
    public int getGroupMsgNum() {
        return groupMsgNum;
    }
    
    public String getGroupMsgContent() {
        return groupMsgContent;
    }
    
    public long getGroupMsgDateline() {
        return groupMsgDateline;
    }
    void setGroupMsgNum(int groupMsgNum) {
        this.groupMsgNum = groupMsgNum;
    }
    
    /**
     * Same zero clamp for group notices.
     */
    void reduceGroupMsgNum(int value) {
        groupMsgNum -= value;
        groupMsgNum = (groupMsgNum < 0? 0: groupMsgNum);
    }
    
    void setGroupMsgContent(String groupMsgContent) {
        this.groupMsgContent = groupMsgContent;
    }
    
    void setGroupMsgDateline(long groupMsgDateline) {
        this.groupMsgDateline = groupMsgDateline;
    }
}
