/*
 * Bundles a detail view's mentioned friends, zan entities and state entity; the three-argument
 * constructor sets all three fields and there are no setters.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;

import java.io.Serializable;
import java.util.List;

public class GmsDetailExtraEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<GmsAtFriendsEntity> atFriendsEntities = null;
	private List<ZanPeopleEntity> zanEntities = null;
	private GmsStateEntity stateEntity = null;
	
	/**
	 * Being private, this keeps outside code from building an instance whose three fields all stay
	 * null.
	 */
	private GmsDetailExtraEntity() {
	}
	
	public GmsDetailExtraEntity(List<GmsAtFriendsEntity> atFriendsEntities, List<ZanPeopleEntity> zanEntities, GmsStateEntity stateEntity) {
		super();
		
		// The lists are kept as given, so later changes by the caller show here, and null is
		// accepted.
		this.atFriendsEntities = atFriendsEntities;
		this.zanEntities = zanEntities;
		this.stateEntity = stateEntity;
	}
	
	public List<GmsAtFriendsEntity> getAtFriendsEntities() {
		return this.atFriendsEntities;
	}
	
	public List<ZanPeopleEntity> getZanEntities() {
		return this.zanEntities;
	}
	
	public GmsStateEntity getStateEntity() {
		return this.stateEntity;
	}
}
