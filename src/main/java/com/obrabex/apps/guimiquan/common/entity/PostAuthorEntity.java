/*
 * Serializable author of a post: an id, nickname, icon, level and business flag, read-only after
 * construction. The no-arg constructor fills in empty strings, 0 and false, and that empty id
 * makes MainPostEntity.isAnonymous return true.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostAuthorEntity implements Serializable{

	private String id;
	private String nickName;
	private String icon;
	private int level;
	private boolean isBusiness;
	
	public PostAuthorEntity() {
		id = "";
		nickName = "";
		icon = "";
		level = 0;
		isBusiness = false;
	}
	
	public PostAuthorEntity(String id, String nickName, String icon, int level, boolean isBusiness) {
		this.id = id;
		this.nickName = nickName;
		this.icon = icon;
		this.level = level;
		this.isBusiness = isBusiness;
	}
	
	public String getNickName() {
		return nickName;
	}

	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isBusiness() {
		return isBusiness;
	}
	
}
