/*
 * Topic variant of MainPostEntity that adds follow and focus counts, a hot flag, its own title, a
 * hot follow count, the last follow time and a hot/new type. MainPostEntity.toMainTopicEntity
 * builds one by copying a post's scalar fields through the constructor, attaching its objects with
 * addData, and then calling setTopicData.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class MainTopicEntity extends MainPostEntity implements Serializable {
    public static final int TYPE_TOPIC_HOT = 1;
    public static final int TYPE_TOPIC_NEW = 2;
    /**
     * Defaults to TYPE_TOPIC_HOT; this code is separate from MainEntity's type codes.
     */
    private int type = TYPE_TOPIC_HOT;
    private int follows;
    private int focuses;
    private boolean isHot;
    /**
     * Hides MainPostEntity's private topicTitle; the overriding getTopicTitle returns this field,
     * so a title set through changeToTopicFollowPost is not what it returns.
     */
    private String topicTitle;
    private int hotFollows;
    private long lastFollow;
    public String lastDesc;
    public int msgNumber;
    
    /**
     * Leaves imgEntitys null, so setTopicData on such an instance throws NullPointerException
     * unless addData or setImage has run first.
     */
    public MainTopicEntity() {
    	
    }
    
    public MainTopicEntity(MainPostEntity postEntity) {
        super(postEntity.tid, postEntity.content, postEntity.dateLine, postEntity.isBusinessThread, postEntity.isPin, postEntity.isDeleted, postEntity.classId);
    }

    /**
     * Copies the counters and title from the argument, then appends one 150 by 150 image built
     * from its img to the current list. A null argument throws NullPointerException.
     */
    public void setTopicData(PostTopicExtraEntity topicExtraEntity){
        this.follows = topicExtraEntity.follows;
        this.focuses = topicExtraEntity.focuses;
        this.isHot = topicExtraEntity.isHot;
        this.topicTitle = topicExtraEntity.topicTitle;
        this.hotFollows = topicExtraEntity.hotFollows;
        this.lastFollow = topicExtraEntity.lastFollow;
        
        String image = topicExtraEntity.img;
    	PostImgEntity imgEntity = new PostImgEntity(image
				, false, false, 150, 150, 0);
		imgEntitys.add(imgEntity);
    }

    public long getLastFollow() {
        return lastFollow;
    }

	public void setLastFollow(long lastFollow) {
		this.lastFollow = lastFollow;
	}

	public void setFollowNum(int followNum) {
        this.follows = followNum;
    }

    /**
     * Requires myEntity to have been set by addData or setFocused.
     */
    public void addFocus(){
        this.focuses ++;
        this.getMyEntity().setFocused(true);
    }

    /**
     * Decrements with no lower bound: a focus count of 0 becomes -1.
     */
    public void cancelFocus(){
        this.focuses --;
        this.getMyEntity().setFocused(false);
    }

    public void setTopicTitle(String topicTitle) {
    	this.topicTitle = topicTitle;
    }
    
    @Override
    public String getTopicTitle() {
        return topicTitle;
    }

    public int getFollowNum() {
        return follows;
    }

    public void setFocusNum(int focuses) {
        this.focuses = focuses;
    }

    public int getFocusNum() {
        return focuses;
    }

    public boolean isFocused() {
        return this.getMyEntity().isFocused();
    }

    public boolean isOwned() {
        return this.getMyEntity().isOwned();
    }

	public int getHotFollows() {
		return hotFollows;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
