/*
 * Serializable system feed item holding a pin figure, a link and an id, all set once by the
 * constructor. It also defines ACTION_ codes 1 to 5, which this class never reads. MainEntity
 * gives system items an empty id, whatever id is stored here.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class MainSystemItemEntity implements Serializable {

    public static final int ACTION_TO_LINK = 1;
    public static final int ACTION_TO_POST_DETAIL = 2;
    public static final int ACTION_TO_TOPIC_LIST = 3;
    public static final int ACTION_TO_TOPIC_DETAIL = 4;
    public static final int ACTION_TO_BEAUTY = 5;

    private String pinFigure;
    private String link;
    private String id;

    public MainSystemItemEntity(String pinFigure, String link, String id) {
        this.pinFigure = pinFigure;
        this.link = link;
        this.id = id;
    }

    public String getPinFigure() {
        return pinFigure;
    }

    public String getLink() {
        return link;
    }

    public String getId() {
        return id;
    }

}
