/*
 * Mutable holder for one article's detail: metadata strings, collect flag, share image, the body
 * entries and a page of replies with the total reply count. HeartHoleDetailLogic fills it in two
 * ways. The detail parser sets the metadata and body on an entity passed in. The reply parser
 * returns a fresh instance with only the count and replies. Every string starts non-null and both
 * lists start empty. The list setters store the given list itself.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import java.util.ArrayList;
import java.util.List;

public class HeartHoleDetailEntity {
    private String id = "";
    private String title = "";
    private String from = "";
    private String fromLink = "";
    private String readCount = "";
    private String category = "";
    /**
     * Defaults to "0", the value that goToBrowser in HeartHoleDetailLogic treats as opening the
     * link in H5Activity.
     */
    private String linkType = "0";
    /**
     * Set from the server's "total", so it can exceed the size of replyEntities, which holds only
     * the replies of one response.
     */
    private int replyCount = 0;

    private String isCollect = "";
    private String shareImg = "";
    
    public String getShareImg() {
        return shareImg;
    }
    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }
    public String getIsCollect() {
        return isCollect;
    }
    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }
    public int getReplyCount() {
        return replyCount;
    }
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
    /**
     * getReplyEntities returns this live list, which parseHeartHoleReplyEntities appends to
     * directly.
     */
    private List<HeartHoleDetailContentEntity> contentEntities = new ArrayList<HeartHoleDetailContentEntity>();
    private List<HeartHoleReplyEntity> replyEntities = new ArrayList<HeartHoleReplyEntity>();
    public String getLinkType() {
        return linkType;
    }
    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }
    public String getFromLink() {
        return fromLink;
    }
    public void setFromLink(String fromLink) {
        this.fromLink = fromLink;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getFrom() {
        return from;
    }
    public void setFrom(String from) {
        this.from = from;
    }
    public String getReadCount() {
        return readCount;
    }
    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }
    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public List<HeartHoleDetailContentEntity> getContentEntities() {
        return contentEntities;
    }
    public void setContentEntities(List<HeartHoleDetailContentEntity> contentEntities) {
        this.contentEntities = contentEntities;
    }
    public List<HeartHoleReplyEntity> getReplyEntities() {
        return replyEntities;
    }
    public void setReplyEntities(List<HeartHoleReplyEntity> replyEntities) {
        this.replyEntities = replyEntities;
    }
}
