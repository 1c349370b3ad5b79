package com.obrabex.apps.guimiquan.share;

import android.graphics.Bitmap;

/**
 * What one share carries: title, text, picture (as a bitmap or a URL), the page the share opens,
 * plus the topic name and the MTA event id of the share source. ShareTo in this package reads and
 * trims the fields directly.
 */
public class ShareParam {
    /**
     * All fields start null, and no setter checks its value.
     */
    String title;
    String content;
    String imgUrl;
    String targetUrl;
    Bitmap img;
    private String topicName;
    private String mtaId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public Bitmap getImg() {
        return img;
    }

    /**
     * The bitmap is stored as given, not copied, so recycling it afterwards also recycles what
     * this object holds.
     */
    public void setImg(Bitmap img) {
        this.img = img;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setMtaId(String mtaId) {
        this.mtaId = mtaId;
    }
}
