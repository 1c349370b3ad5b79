/*
 * Wraps one feed item that is a post, topic, system item, image advert, heart-hole item or group,
 * and tags it with a type code and an id. Each constructor forwards to the matching setter, which
 * records the type, stores the entity and derives the id from it. Callers then read getType and
 * use the one getter that matches it. The post, topic and advert constructors also copy the
 * wrapped entity's itemType.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class MainEntity implements Serializable {

    public static final int TYPE_POST = 1;
    public static final int TYPE_TOPIC = 2;
    public static final int TYPE_SYSTEM = 3;
    public static final int TYPE_IMAGE_ADVERT = 4;
    public static final int TYPE_HEART_HOLE = 5;
    public static final int TYPE_GROUP = 6;

    /**
     * Matches the six TYPE_ codes above, 1 through 6; keep it in step if a type is added.
     */
    public static final int ADAPTER_VIEW_TYPE_COUNT = 6;

    /**
     * Stays 0, which matches no TYPE_ code, when the no-arg or MainBeautyEntity constructor is
     * used.
     */
    private int type;
    private MainPostEntity postEntity;
    private MainTopicEntity topicEntity;
    private MainSystemItemEntity systemEntity;
    private MainImageAdvertEntity imageAdvertEntity;
    private MainHeartHoleEntity heartHoleEntity;
    private MainGroupEntity groupEntity;
    private String id = "";
    private int itemType = 0;
    public MainEntity() {

    }

    public MainEntity(MainImageAdvertEntity imageAdvertEntity) {
        this.setImageAdvertEntity(imageAdvertEntity);
        this.itemType = imageAdvertEntity.getItemType();
    }
    
    public MainEntity(MainPostEntity postEntity) {
        this.setPostEntity(postEntity);
        this.itemType = postEntity.getItemType();
    }
    
    public MainEntity(MainTopicEntity topicEntity) {
        this.setTopicEntity(topicEntity);
        this.itemType = topicEntity.getItemType();
    }

    /**
     * Unlike the post, topic and advert constructors, this one and the heart-hole and group ones
     * leave itemType at 0.
     */
    public MainEntity(MainSystemItemEntity systemEntity) {
        this.setSystemEntity(systemEntity);
    }
    
    /**
     * Stores nothing: type stays 0, id stays empty and every entity getter returns null.
     */
    public MainEntity(MainBeautyEntity entity) {
    	
    }
    
    public MainEntity(MainHeartHoleEntity entity) {
        this.setHeartHoleEntity(entity);
    }
    
    public MainEntity(MainGroupEntity entity) {
        this.setGroupEntity(entity);
    }

    /**
     * Each setter overwrites type and id but does not clear an entity stored by an earlier setter,
     * so only the getter matching getType is meaningful. A null argument throws
     * NullPointerException on the id lookup.
     */
    public void setTopicEntity(MainTopicEntity topicEntity) {
        this.type = TYPE_TOPIC;
        this.topicEntity = topicEntity;
        this.id = topicEntity.getTid();
    }

    public void setPostEntity(MainPostEntity postEntity) {
        this.type = TYPE_POST;
        this.postEntity = postEntity;
        this.id = postEntity.getTid();
    }

    /**
     * System and advert items take no id from their entity, so the id is reset to empty.
     */
    public void setSystemEntity(MainSystemItemEntity systemEntity) {
        this.type = TYPE_SYSTEM;
        this.systemEntity = systemEntity;
        this.id = "";
    }

    public void setImageAdvertEntity(MainImageAdvertEntity imageAdvertEntity) {
        this.type = TYPE_IMAGE_ADVERT;
        this.imageAdvertEntity = imageAdvertEntity;
        this.id = "";
    }

    public void setHeartHoleEntity(MainHeartHoleEntity heartHoleEntity) {
        this.type = TYPE_HEART_HOLE;
        this.heartHoleEntity = heartHoleEntity;
        this.id = heartHoleEntity.getTid();
    }
    
    public void setGroupEntity(MainGroupEntity groupEntity) {
        this.type = TYPE_GROUP;
        this.groupEntity = groupEntity;
        this.id = groupEntity.getId();
    }
    
    public MainHeartHoleEntity getHeartHoleEntity() {
        return heartHoleEntity;
    }

    public int getType() {
        return type;
    }

    public MainPostEntity getPostEntity() {
        return postEntity;
    }
    
    public MainTopicEntity getTopicEntity() {
        return topicEntity;
    }

    public MainSystemItemEntity getSystemEntity() {
        return systemEntity;
    }

    public MainImageAdvertEntity getImageAdvertEntity() {
        return imageAdvertEntity;
    }
    
    public MainGroupEntity getGroupEntity() {
        return groupEntity;
    }

    public String getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

}
