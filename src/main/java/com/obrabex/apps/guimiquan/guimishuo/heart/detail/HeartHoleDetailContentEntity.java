/*
 * Holds one article body entry: text for a message, or an image path for a picture, with link,
 * link type and width-to-height ratio set by the parser only for pictures.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

public class HeartHoleDetailContentEntity {
    public static final int TYPE_CONTENT_MSG = 0;
    public static final int TYPE_CONTENT_PIC = 1;
    public int type = TYPE_CONTENT_MSG;
    public String content = "";
    public String link = "";
    public String linkType = "";
    public double ratio = 0d;
    public HeartHoleDetailContentEntity() {
    }

    public HeartHoleDetailContentEntity(int type, String content) {
        this.type = type;
        this.content = content;
    }
}
