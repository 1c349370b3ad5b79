/*
 * Carries one reply being written: the thread tid, an optional pid of the post replied to, the
 * target author's name, plus content, image info, a file path, an anonymity flag and mentioned
 * friends. ReplyListener creates it with the first three, and setters fill the rest.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GmsPostsReplyEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	//是否匿名标识
	public static final String anonymIsTrue = "1";
	public static final String anonymIsFalse = "0";

    private String auth = null;
    private String pauth = null;
    private String tid = null;
    private String pid = null;
    private String authorName = null;
    private String content = null;
    /**
     * Defaults to "0", which equals anonymIsFalse, so a reply is not anonymous unless setAnoymous
     * is given anonymIsTrue.
     */
    private String anoymous = "0"; //"1"是匿名
    private String imagesInfo = null;
    private String filePath = null;
    
    /**
     * Starts as an empty list so getAtFriendsList has a list before any setter call;
     * setAtFriendsList stores the passed list itself, replacing this one.
     */
    private List<String> atFriendsList = new ArrayList<String>();

    /**
     * pid may be null: ReplyListener passes null when replying to the main post itself.
     */
    public GmsPostsReplyEntity(String tid, String pid, String authorName) {
        this.tid = tid;
        this.pid = pid;
        this.authorName = authorName;
    }
    
    public void setAtFriendsList(List<String> atFriendsList) {
    	this.atFriendsList = atFriendsList;
    }
    
    public List<String> getAtFriendsList(){
    	return atFriendsList;
    }
    
    public String getAuth() {
        return auth;
    }
    
    public String getPauth() { return pauth; }

    public String getTid() {
        return tid;
    }

    public String getPid() {
        return pid;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getContent() {
        return content;
    }
    
    public String getImagesInfo() {
        return this.imagesInfo;
    }
    
    public String getAnoymous() {
        return anoymous;
    }

    public void setAnoymous(String anoymous) {
        this.anoymous = anoymous;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setPauth(String pauth) {
        this.pauth = pauth;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImagesInfo(String images) {
        this.imagesInfo = images;
    }
    
    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Two entities are equal when their tids match after trimming surrounding whitespace; pid,
     * content and all other fields are ignored, so two replies on the same thread compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GmsPostsReplyEntity other = (GmsPostsReplyEntity) obj;
        if (!other.getTid().trim().equals(tid.trim()))
            return false;
        return true;
    }

}
