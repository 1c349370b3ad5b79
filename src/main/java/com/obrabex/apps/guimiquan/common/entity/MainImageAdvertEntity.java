/*
 * Serializable advert feed item holding an image, link, label, advertiser id and item type, all
 * fixed by the single constructor; MainEntity copies its itemType when wrapping it.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

public class MainImageAdvertEntity implements Serializable {
    private String image;
    private String link;
    private int label = 0;
    private int itemType = 0;
    private String advertiseId;
    /**
     * The only constructor, so every instance gets all five values here.
     */
    public MainImageAdvertEntity(String image, String link, int label, String advertiseId, int itemType) {
        this.image = image;
        this.link = link;
        this.label = label;
        this.advertiseId = advertiseId;
        this.itemType = itemType;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public int getLabel() {
        return label;
    }

    public int getItemType() {
        return itemType;
    }

    public String getAdvertiseId() {
        return advertiseId;
    }
}
