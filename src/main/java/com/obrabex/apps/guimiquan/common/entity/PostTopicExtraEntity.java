/*
 * Carries public topic details: follow and focus counts, a hot flag, a title, an image and a
 * lastFollow long.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostTopicExtraEntity implements Serializable {

	public int 		follows;
	public int 		hotFollows;
	public int 		focuses;
	public boolean 	isHot;
	public String 	topicTitle;
	public String 	img;
	public long 	lastFollow;
	
	/**
	 * hotFollows is not set here, so it stays 0 until assigned directly.
	 */
	public PostTopicExtraEntity(int follows, int focuses, boolean isHot, String topicTitle, String img, long lastFollow) {
		this.follows = follows;
		this.focuses = focuses;
		this.isHot = isHot;
		this.topicTitle = topicTitle;
		this.img = img;
		this.lastFollow = lastFollow;
	}

	

	
}
