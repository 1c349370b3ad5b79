/*
 * Holds one collection entry as a tagged union: a type code says which of four nested entities is
 * filled. Each setter stores that entity, the type and the id together, so the most recent setter
 * call decides what the entry is.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import com.obrabex.apps.guimiquan.common.entity.MainHeartHoleEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;

public class MyCollectionEntity {
	public static final int TYPE_POST = 0;
	public static final int TYPE_HERAT_HOLE = 1;
	public static final int TYPE_BEAUTY = 2;
	public static final int TYPE_HAIR_STYLE = 3;
	
	/**
	 * With these defaults, an entry that is never given an entity reads as a live post with no
	 * nested data and an empty id.
	 */
	private int type = TYPE_POST;
	private String id = "";
	private boolean isDeleted = false;
	private MainPostEntity postEntity;
	private MainHeartHoleEntity heartHoleEntity;
	private MyCollectionBeautyEntity beautyEntity;
	private MyCollectionHairStyleEntity hairStyleEntity;
	
	public boolean isDeleted() {
		return isDeleted;
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public MainPostEntity getPostEntity() {
		return postEntity;
	}

	public void setPostEntity(MainPostEntity postEntity) {
		this.type = TYPE_POST;
		this.postEntity = postEntity;
		this.id = postEntity.getTid();
		// Only posts carry a deleted flag; the other setters leave it false, and the adapter reads
		// this flag to choose the row type.
		this.isDeleted = postEntity.isDeleted();
	}

	public MainHeartHoleEntity getHeartHoleEntity() {
		return heartHoleEntity;
	}

	public void setHeartHoleEntity(MainHeartHoleEntity heartHoleEntity) {
		this.type = TYPE_HERAT_HOLE;
		this.heartHoleEntity = heartHoleEntity;
		this.id = heartHoleEntity.getTid();
	}

	public MyCollectionBeautyEntity getBeautyEntity() {
		return beautyEntity;
	}

	public void setBeautyEntity(MyCollectionBeautyEntity beautyEntity) {
		this.type = TYPE_BEAUTY;
		this.beautyEntity = beautyEntity;
		this.id = beautyEntity.getTid();
	}
	
	public MyCollectionHairStyleEntity getHairStyleEntity() {
		return hairStyleEntity;
	}
	
	public void setHairStyleEntity(MyCollectionHairStyleEntity hairStyleEntity) {
		this.hairStyleEntity = hairStyleEntity;
		this.type = TYPE_HAIR_STYLE;
		// Hair-style entries take their id from getId, while the other kinds take it from getTid.
		this.id = hairStyleEntity.getId();
	}
	
}
