// Stand-in for the Baidu map SDK's MapController: moves the centre and zoom of its MapView;
// gesture switches are accepted and ignored, as the stand-in map takes no gestures.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    private MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoom(float level) {
        mapView.setZoomLevel(level);
    }

    public void setCenter(GeoPoint point) {
        mapView.setMapCenter(point);
    }

    /** No animation here: the map moves at once. */
    public void animateTo(GeoPoint point) {
        mapView.setMapCenter(point);
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setZoomWithTouchEventCenterEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void setRotationGesturesEnabled(boolean enabled) {
    }

    public void enableClick(boolean enabled) {
    }
}
