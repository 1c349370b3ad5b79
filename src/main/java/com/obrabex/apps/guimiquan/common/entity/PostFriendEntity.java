/*
 * Serializable friend record that the seven-argument MainPostEntity.addData attaches to a post. It
 * holds an id, nickname, icon, level and business flag, which are only read after construction.
 * The no-arg constructor gives empty strings, level 0 and false, so its getters return no nulls.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class PostFriendEntity implements Serializable {

    private String id;
    private String nickName;
    private String icon;
    private int level;
    private boolean isBusiness;

    public PostFriendEntity() {
        id = "";
        nickName = "";
        icon = "";
        level = 0;
        isBusiness = false;
    }

    public PostFriendEntity(String id, String nickName, String icon, int level, boolean isBusiness) {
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
