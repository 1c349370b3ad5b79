// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout that keeps a map centre, zoom
// level and overlays but draws no map, as no map service exists here.
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final float MIN_ZOOM = 3f;
    private static final int MAX_ZOOM = 19;

    private final MapController controller = new MapController(this);
    private final List<Object> overlays = new ArrayList<Object>();
    private GeoPoint center = new GeoPoint(0, 0);
    private float zoomLevel = 12f;

    public MapView(Context context) {
        super(context);
    }

    public MapController getController() {
        return controller;
    }

    /** ItemizedOverlay and MyLocationOverlay instances shown on this map. */
    public List<Object> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    void setMapCenter(GeoPoint point) {
        center = point;
    }

    void setZoomLevel(float level) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
    }

    public int getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /** Latitude shown from top to bottom edge, in microdegrees. */
    public int getLatitudeSpan() {
        return (int) (getHeight() * degreesPerPixel() * 1E6);
    }

    /** Longitude shown from left to right edge, in microdegrees. */
    public int getLongitudeSpan() {
        return (int) (getWidth() * degreesPerPixel() * 1E6);
    }

    /** At zoom level z the world's 360 degrees span 256 * 2^z pixels. */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, zoomLevel));
    }

    public void setBuiltInZoomControls(boolean enabled) {
    }

    public void setDoubleClickZooming(boolean enabled) {
    }

    public void refresh() {
        invalidate();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        overlays.clear();
    }
}
