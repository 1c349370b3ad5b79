/*
 * Serializable record of one post image with its URL, gif and long flags, width, height and size.
 * The constructor also derives image_small from the URL through GmqUrlUtil.getSizeUrl. copy
 * rebuilds an equal instance through that same constructor, so the small URL is derived again.
 */
package com.obrabex.apps.guimiquan.common.entity;

import com.obrabex.apps.guimiquan.util.GmqUrlUtil;

import java.io.Serializable;

public class PostImgEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String image;
    private String image_small;
    private boolean isGif;
    private boolean isLong;
    private int width;
    private int height;
    private int imageSize = 0;
    
    public PostImgEntity(String image, boolean isGif, boolean isLong, int width, int height, int size) {
        this.image = image;
        this.isGif = isGif;
        this.isLong = isLong;
        this.width = width;
        this.height = height;
        this.imageSize = size;
        this.image_small = GmqUrlUtil.getSizeUrl(image, 1);
    }
    
    /**
     * Returns 1 for any gif. Otherwise a long image gives 3 when width < height, for example
     * 100x400, and 2 when it does not, for example 400x100 or a square. Any other image gives 0.
     */
    public int getImageType() {
        return isGif ? 1 : (isLong ? ((width<height) ? 3 : 2) : 0);
    }
    
    public String getImage() {
        return image;
    }
    
    public String getImage_small() {
        return image_small;
    }
    
    public boolean isGif() {
        return isGif;
    }

    public boolean isLong() {
        return isLong;
    }
    
    public PostImgEntity copy() {
        return new PostImgEntity(image, isGif, isLong, width, height, this.imageSize);
    }
    
    public int getImageSize() {
        return imageSize;
    }
}
