/*
 * Holds a post's counters (views, replies, collections, feeds, votes and a hot score) as plain
 * ints. The vote, collection and reply counts can change after construction through add, remove or
 * set methods, while views, feeds and the hot score are only set by the constructor.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostStatusEntity implements Serializable {
	
	private int viewTimes;          // 浏览次数            
    private int replyTimes;         // 回复数
    private int collectTimes;       
    private int feedTimes;
    private int goodTimes;          //点赞次数
    private int hotScore;
    
    public PostStatusEntity() {
    	viewTimes = 0;
    	replyTimes = 0;
    	collectTimes = 0;
    	feedTimes = 0;
    	goodTimes = 0;
    	hotScore = 0;
    }
    
    public PostStatusEntity(int viewTimes, int replyTimes, int collectTimes,
    		int feedTimes, int goodTimes, int hotScore) {
    	
    	this.viewTimes = viewTimes;
    	this.replyTimes = replyTimes;
    	this.collectTimes = collectTimes;
    	this.feedTimes = feedTimes;
    	this.goodTimes = goodTimes;
    	this.hotScore = hotScore;
    }
    
    /**
     * Adds a delta rather than one, so a negative argument lowers the count; for example 5 plus -1
     * gives 4.
     */
    public void addGoodTimes(int goodTimes) {
    	this.goodTimes += goodTimes;
    }
    	
    public void addCollectTimes() {
    	collectTimes++;
    }
    
    /**
     * No lower bound is checked, so calling this at 0 leaves collectTimes at -1.
     */
    public void removeCollectTimes() {
    	collectTimes--;
    }
    
    public void addReplies() {
    	replyTimes++;
    }
    
    public int getViewTimes() {
    	return this.viewTimes;
    }
    
    public int getReplyTimes() {
    	return replyTimes;
    }
    
    public int getCollectTimes() {
    	return collectTimes;
    }
    
    public int getFeedTimes() {
    	return feedTimes;
    }
    
    public int getGoodTimes() {
    	return goodTimes;
    }
    
    public void setGoodTimes(int goodTimes) {
    	this.goodTimes = goodTimes;
    }
    
    
    public void setReplyTimes(int replyTimes) {
    	this.replyTimes = replyTimes;
    }
    
    public int getHotScore() {
    	return hotScore;
    }
	
}
