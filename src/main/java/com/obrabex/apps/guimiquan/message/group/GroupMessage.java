/*
 * Holds one group notification as public fields with no logic. The type field carries one of the
 * eight TYPE_MSG_ codes, which the item views turn into a label and click rules. A hadAccepted
 * value of 1 marks an invite or join request as already accepted, which hides its action buttons.
 */
package com.obrabex.apps.guimiquan.message.group;

public class GroupMessage {
    
    public static final int TYPE_MSG_INVITE = 1;    //邀请他人入群
    public static final int TYPE_MSG_ACCETED_INVITE = 2;    //同意入群并加入
    public static final int TYPE_MSG_IN_WITHOUT_CHECK = 3;  //自由进出成员入群
    public static final int TYPE_MSG_REQUEST = 4;   //申请加入
    public static final int TYPE_MSG_IN_WITH_AGREE = 5; //经过群主同意入群
    public static final int TYPE_MSG_OUT_MEMBER = 6;    //成员退群
    public static final int TYPE_MSG_OUT_MYSELF = 7;    //被踢出群
    public static final int TYPE_MSG_DEL_GROUP = 8; //被解散了
    
    
    public int type = 0;
    public String msgId = "";
    public long msgTime = 0;
    public String userId = "";
    public String userName = "";
    public String userIcon = "";
    public String groupName = "";
    public String groupId = "";
    public String image = "";
    public String voice = "";
    public long voiceLength = 0;
    public int hadAccepted = 0;
    
    public GroupMessage() {
        
    }
    
    /**
     * Sets only these five fields; id, time, user, group and voice length keep their empty or zero
     * defaults.
     */
    public GroupMessage(int type,String userName,String image,String voice,int hadAccepted) {
        this.type = type;
        this.userName = userName;
        this.image = image;
        this.voice = voice;
        this.hadAccepted = hadAccepted;
    }
    
}
