/*
 * Serializable holder of one user in a post's mentioned-friends list: an id, a user name and a
 * remark, set once by the public constructor and only read afterwards.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class GmsAtFriendsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid = null;
	private String userName = null;
	private String remark = null;
	
	/**
	 * Private, so outside code cannot build an instance with all three values left null.
	 */
	private GmsAtFriendsEntity(){
		
	}
	
	public GmsAtFriendsEntity(String uid, String userName, String remark){
		this.uid = uid;
		this.userName = userName;
		this.remark = remark;
	}

	
	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getRemark() {
		return remark;
	}
	
}
