// Stand-in for the Baidu map SDK's MyLocationOverlay: holds the user's position for a MapView.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay {

    private MapView mapView;
    private LocationData data;
    private Drawable marker;

    public MyLocationOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }
}
