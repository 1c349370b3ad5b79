/*
 * Holds one hairstyle detail as parsed from the detail response: title, share image, header,
 * content steps, collect flag and collect count. The detail activity reads isCollect as the
 * confirmed collect state and changes collectCount locally as the user toggles collecting.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import java.util.List;

public class HairstyleDetailEntity {
    private String title;
    private String shareImg;
    /**
     * Kept as a String; the activity treats "1" as collected and writes "1" or "0" after collect
     * requests.
     */
    private String isCollect;
    private HairDetailHeaderEntity header;
    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    /**
     * Adjusted by one on each tap or rollback in the activity, not refetched from the server.
     */
    private int collectCount;
    private List<HairstyleDetailContentEntity> content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public HairDetailHeaderEntity getHeader() {
        return header;
    }

    public void setHeader(HairDetailHeaderEntity header) {
        this.header = header;
    }

    public List<HairstyleDetailContentEntity> getContent() {
        return content;
    }

    public void setContent(List<HairstyleDetailContentEntity> content) {
        this.content = content;
    }


}
