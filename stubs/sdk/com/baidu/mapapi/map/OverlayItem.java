// Stand-in for the Baidu map SDK's OverlayItem: one marked point of an ItemizedOverlay.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

    private GeoPoint point;
    private String title;
    private String snippet;
    private Drawable marker;
    private float anchorX = 0.5f;
    private float anchorY = 1f;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    /** Anchor as a fraction of the marker size, (0,0) top left to (1,1) bottom right. */
    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
    }
}
