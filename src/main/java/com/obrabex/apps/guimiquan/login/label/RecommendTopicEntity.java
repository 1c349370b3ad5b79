/*
 * Serializable value holding a recommended topic's id, image, focus and post counts, title, and a
 * focus flag that starts false and changes only through setFocus.
 */
package com.obrabex.apps.guimiquan.login.label;

import java.io.Serializable;

public class RecommendTopicEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    private String id              = null;		// 话题id
	private String image           = null;			// 话题图片
	private long focusNum          = 0;		// 关注数
	private long followNum         = 0;		// 帖子数
	private String title           = null;			// 话题内容
	private boolean focus          = false;
	
	private RecommendTopicEntity(){};
	public RecommendTopicEntity(String id, String image, long focusNum,
			long followNum, String title) {
		super();
		this.id = id;
		this.image = image;
		this.focusNum = focusNum;
		this.followNum = followNum;
		this.title = title;
	}
	public long getFocusNum() {
		return focusNum;
	}
	public long getFollowNum() {
		return followNum;
	}
	public String getImage() {
		return image;
	}
	public String getTitle() {
		return title;
	}
	
	/**
	 * A null id is replaced by an empty string and stored, so callers never receive null.
	 */
	public String getId() {
	    id = null == id ? "" : id;
	    return id;
	}
}
