/*
 * Serializable holder for one comment or reply on a post detail. The constructor sets the
 * identity, text and time, and setAuthorInfo, setStats, setReplyInfo, setImageGrops and
 * setAtFriendsEntities fill the rest. For anonymous entries, setStats must be called after
 * setAuthorInfo, because it overwrites the author name and icon; calling setAuthorInfo later would
 * put the real ones back. Several string getters turn null into "" and write it back to the field.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;

import java.io.Serializable;
import java.util.List;

public class GmsDetailPojo implements Serializable{
    private String author;
    private String authorId;
    private String pId;
    private String authorIcon;
    private String message;
    private String tid;
    private String dateLine;
    //回复贵圈人标识
    private boolean isReply = false;
    //是否是商家
    private boolean isBusiness;
    private int level;

    private boolean isDeleted;
    private boolean isAnonymous;
    private boolean hasAttachMent;

    private String ppid;
    private String touserName;
    private String touserId;
    private String replyMsg;

    private List<PostImgEntity> imageGrops;
    /**
     * Stays null until setAtFriendsEntities runs, so the getter can return null.
     */
    private List<GmsAtFriendsEntity> atFriendsEntities = null;
    
    public GmsDetailPojo(String tid, String pid,String message,String dateline){
        this.tid = tid;
        this.pId = pid;
        this.message = message;
        this.dateLine = dateline;
    }

    public void setAuthorInfo(String author, String authorId
            ,String authorIcon,int level,boolean isBusiness){
        this.author = author;
        this.authorId = authorId;
        this.authorIcon = authorIcon;
        this.isBusiness = isBusiness;
        this.level = level;
    }

    /**
     * When isAnonymous is true, this replaces author with a fixed placeholder name and authorIcon
     * with a CDN avatar path. authorId and level keep the values setAuthorInfo gave them.
     */
    public void setStats(boolean isDeleted,boolean isAnonymous
            ,boolean isAttchMent,boolean isReply){
        this.isDeleted = isDeleted;
        this.isAnonymous = isAnonymous;
        this.hasAttachMent = isAttchMent;
        this.isReply = isReply;

        if(isAnonymous){
            this.author = "匿名";
            this.authorIcon = ServerCfg.CDN + "/resources/avatars/anonymous.jpg";
        }
    }

    /**
     * Fills the reply-target fields read back through getPpid, getTouserName and getReplyMsg.
     */
    public void setReplyInfo(String ppid, String msg
            ,String touserName,boolean isDeleted){
        this.ppid = ppid;
        this.touserName = touserName;
        this.replyMsg = msg;
    }

    public void setImageGrops(List<PostImgEntity> postImgEntities){
        this.imageGrops = postImgEntities;
    }
    
    public void setAtFriendsEntities(List<GmsAtFriendsEntity> atFriendsEntities) {
        this.atFriendsEntities = atFriendsEntities;
    }
    
    public List<GmsAtFriendsEntity> getAtFriendsEntities() {
        return atFriendsEntities;
    }
    
    /**
     * Marks the entry deleted and replaces message with a fixed deletion notice, so getMessage
     * returns that notice instead of the original text.
     */
    public void deleteSelf(){
        this.message = "该评论已被作者删除~";
        this.isDeleted = true;
    }

    public String getpId() {
        return pId;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public boolean isBusiness() {
        return isBusiness;
    }

    public int getLevel() {
        return level;
    }

    public String getDateLine() {
        return dateLine;
    }

    public String getTid() {
        return tid;
    }

    /**
     * A null message becomes "" and is stored back, so later reads and serialization see the empty
     * string rather than null.
     */
    public String getMessage() {
        message = message == null?"":message;
        return message;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isHasAttachMent() {
        return hasAttachMent;
    }

    public String getPpid() {
        return ppid;
    }

    public String getTouserId() {
        return touserId;
    }

    public String getTouserName() {
        // Same null-to-empty write-back as getMessage.
        touserName = touserName == null?"":touserName;
        return touserName;
    }

    public List<PostImgEntity> getImageGrops() {
        return imageGrops;
    }

    public boolean isReply() {
        return isReply;
    }

    public String getReplyMsg() {
        replyMsg = replyMsg == null?"":replyMsg;
        return replyMsg;
    }
}
