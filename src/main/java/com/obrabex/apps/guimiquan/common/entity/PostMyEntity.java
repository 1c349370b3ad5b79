/*
 * Keeps four per-viewer flags for a post: collected, followed, self-authored and voted. The
 * collected, followed and voted flags can change through setters, while isOwned is fixed at
 * construction because no setter exists for it.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostMyEntity implements Serializable {
    private boolean isCollected;        //是否收藏
    private boolean isFocused;          //是否加关注
    private boolean isOwned;            //是否自己发的主题
    private boolean isVotedGood;        //是否赞过
    
    public PostMyEntity() {
    	isCollected = false;
    	isFocused = false;
    	isOwned = false;
    	isVotedGood = false;
    }
    
    public PostMyEntity(boolean isCollected, boolean isFocused, boolean isOwned, boolean isVotedGood) {
    	this.isCollected = isCollected;
    	this.isFocused = isFocused;
    	this.isOwned = isOwned;
    	this.isVotedGood = isVotedGood;
    }
    
    /**
     * Builds a separate instance with the same four flags, so later setter calls on the copy leave
     * this object unchanged.
     */
    public PostMyEntity copy() {
    	return new PostMyEntity(isCollected, isFocused, isOwned, isVotedGood);
    }
    
    public void setCollected(boolean isCollected) {
    	this.isCollected = isCollected;
    }
    
    /**
     * Sets isVotedGood; no other method in this class changes that flag.
     */
    public void setZan(boolean isVotedGood) {
    	this.isVotedGood = isVotedGood;
    }
    
    public void setFocused(boolean isFocused) {
    	this.isFocused = isFocused;
    }
    
    public boolean isFocused() {
    	return isFocused;
    }
    
    public boolean isOwned() {
    	return isOwned;
    }
    
    public boolean isCollected() {
    	return isCollected;
    }

    public boolean isVotedGood() {
    	return isVotedGood;
    }
    
    
}
