/*
 * Serializable model of one feed post. The constructor sets the scalar fields, and addData then
 * attaches the author, friend, last-post, status, per-user, location and image objects. Other
 * setters mark the post as a topic follow post, give it a single image or a focus flag, and attach
 * search marks and mentioned friends. getPinCopy and toMainTopicEntity derive new objects from it
 * that share its attached objects rather than copying them.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainPostEntity implements Serializable {

    /**
     * Protected so that MainTopicEntity's constructor can read these fields straight from another
     * post.
     */
    protected String tid;
    protected String content;
    protected String dateLine;
    protected boolean isBusinessThread;
    protected boolean isPin;
    protected boolean isDeleted;
    protected String classId;
    /**
     * Null after the no-arg constructor until addData or setImage runs; the seven-argument
     * constructor starts it as an empty list.
     */
    protected List<PostImgEntity> imgEntitys;

    private boolean isTopicPost = false;

    private String topicId;
    private String topicTitle;

    private PostFriendEntity friendEntity;
    private PostAuthorEntity authorEntity;
    private PostLastPostEntity lastPostEntity;
    private PostStatusEntity statusEntity;
    private PostMyEntity myEntity;
    private PostLocationEntity locationEntity;
    private String[] searchMark;

    /**
     * Starts empty, but setAtFriendsList stores whatever list it is given, including null.
     */
    private List<GmsAtFriendsEntity> atFriendsList = new ArrayList<GmsAtFriendsEntity>();

    protected int label = 0;
    protected int itemType = 0;
    protected String advertiseId;

    public MainPostEntity() {
    }

    public MainPostEntity(String tid, String content, String dateLine, boolean isBusinessThread, boolean isPin, boolean isDeleted, String classId) {
        this.tid = tid;
        this.content = content;
        this.dateLine = dateLine;
        this.isBusinessThread = isBusinessThread;
        this.isPin = isPin;
        this.isDeleted = isDeleted;
        this.classId = classId;
        this.imgEntitys = new ArrayList<PostImgEntity>();
    }

    /**
     * Nothing in this class sets isTopicPost back to false once this has run.
     */
    public void changeToTopicFollowPost(String topicId, String topicTitle) {
        this.isTopicPost = true;
        this.topicId = topicId;
        this.topicTitle = topicTitle;
    }

    /**
     * Sets the friend, then delegates the rest to the six-argument form, which by itself leaves
     * any earlier friend untouched.
     */
    public void addData(PostFriendEntity friendEntity, PostAuthorEntity authorEntity, PostLastPostEntity lastPostEntity, PostStatusEntity statusEntity,
            PostMyEntity myEntity, PostLocationEntity locationEntity,
            List<PostImgEntity> imgEntitys) {
        this.friendEntity = friendEntity;
        this.addData(authorEntity, lastPostEntity, statusEntity, myEntity, locationEntity, imgEntitys);
    }

    public void addData(PostAuthorEntity authorEntity, PostLastPostEntity lastPostEntity, PostStatusEntity statusEntity,
            PostMyEntity myEntity, PostLocationEntity locationEntity,
            List<PostImgEntity> imgEntitys) {
        this.authorEntity = authorEntity;
        this.lastPostEntity = lastPostEntity;
        this.statusEntity = statusEntity;
        this.myEntity = myEntity;
        this.locationEntity = locationEntity;

        // A null image list becomes an empty one, so getImgEntitys returns a list after any
        // addData call. A non-null list is stored as given and stays shared with the caller.
        if (imgEntitys == null) {
            this.imgEntitys = new ArrayList<PostImgEntity>();
        } else {
            this.imgEntitys = imgEntitys;
        }
    }

    /**
     * Copies the scalar fields into a new post and hands it the same author, last-post, status,
     * per-user, location and image objects, not copies. The copy is always marked as a topic
     * follow post with this post's topicId and topicTitle, even when they are null. friendEntity,
     * search marks, mentioned friends, label, itemType and advertiseId are not carried over.
     */
    public MainPostEntity getPinCopy() {
        MainPostEntity copy = new MainPostEntity(this.tid, this.content,
                this.dateLine, this.isBusinessThread, this.isPin,
                this.isDeleted, this.classId);
        copy.addData(authorEntity, lastPostEntity, statusEntity, myEntity,
                locationEntity, imgEntitys);
        copy.changeToTopicFollowPost(topicId, topicTitle);
        return copy;
    }

    public boolean isHasAttachMent() {
        return imgEntitys != null && !imgEntitys.isEmpty();
    }

    public void setClassId(String classid){
    	classId = classid;
    }
    
    /**
     * Builds a topic from this post's scalar fields and attaches the same objects and image list.
     * setTopicData then adds the counters and appends the topic image to that list, which is also
     * this post's list when it is non-null.
     */
    public MainTopicEntity toMainTopicEntity(PostTopicExtraEntity extraEntity) {
        MainTopicEntity topicEntity = new MainTopicEntity(this);
        topicEntity.addData(friendEntity, authorEntity, lastPostEntity, statusEntity,
                myEntity, locationEntity, imgEntitys);
        topicEntity.setTopicData(extraEntity);
        return topicEntity;
    }

    /**
     * Sets the zan flag on myEntity and adds 1 through statusEntity.addGoodTimes. Throws
     * NullPointerException unless both have been set, by addData or, for myEntity, by setFocused.
     */
    public void zan() {
        this.myEntity.setZan(true);
        this.statusEntity.addGoodTimes(1);
    }
    
    public void setSearchMark(String[] mark) {
        this.searchMark = mark;
    }
    
    public String[] getSearchMark() {
        return this.searchMark;
    }
   
    public void setPin(boolean isPin) {
        this.isPin = isPin;
    }
    
    public void setAtFriendsList(List<GmsAtFriendsEntity> atFriendsList) {
		this.atFriendsList = atFriendsList;
	}
    
    //------------Get-----------------------
    
    public String getTid() {
        return tid;
    }

    public String getDateLine() {
        return dateLine;
    }

    public String getContent() {
        return content;
    }

    public boolean isBusinessThread() {
        return isBusinessThread;
    }

    public boolean isPin() {
        return isPin;
    }

    public boolean isDeleted() {
        return isDeleted;
    }
    
    public String getClassId(){
    	return classId;
    }

    public boolean isTopicPost() {
        return isTopicPost;
    }

    /**
     * True when no author is attached or the author id is empty, as the no-arg PostAuthorEntity
     * gives; an author whose id is null throws NullPointerException.
     */
    public boolean isAnonymous(){
        return this.authorEntity == null || this.authorEntity.getId().equals("");
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public PostFriendEntity getFriendEntity() {
        return friendEntity;
    }

    public PostAuthorEntity getAuthorEntity() {
        return authorEntity;
    }

    public PostLastPostEntity getLastPostEntity() {
        return lastPostEntity;
    }

    public PostStatusEntity getStatusEntity() {
        return statusEntity;
    }

    public PostMyEntity getMyEntity() {
        return myEntity;
    }

    public PostLocationEntity getLocationEntity() {
        return locationEntity;
    }

    public List<PostImgEntity> getImgEntitys() {
        return imgEntitys;
    }
    
    public List<GmsAtFriendsEntity> getAtFriendsList() {
		return atFriendsList;
	}

    public void setLabel(int label) {
        this.label = label;
    }

    public int getLabel() {
        return label;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getAdvertiseId() {
        return advertiseId;
    }

    /**
     * Replaces any existing images with one 150 by 150, non-gif, non-long image of size 0.
     */
    public void setImage(String url) {
        this.imgEntitys = new ArrayList<PostImgEntity>();
        PostImgEntity imgEntity = new PostImgEntity(url, false, false, 150, 150, 0);
        this.imgEntitys.add(imgEntity);
    }

    public void setAdvertiseId(String advertiseId) {
        this.advertiseId = advertiseId;

    }

    /**
     * Replaces myEntity with a fresh PostMyEntity, so any state the previous one held, such as its
     * zan flag, is dropped.
     */
    public void setFocused(boolean isFocused) {
        this.myEntity = new PostMyEntity();
        this.myEntity.setFocused(isFocused);
    }
}
