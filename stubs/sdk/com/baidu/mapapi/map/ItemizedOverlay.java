// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of marked points on a MapView. Nothing
// is drawn here, so no tap reaches the onTap methods.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> {

    private final List<Item> items = new ArrayList<Item>();
    protected Drawable defaultMarker;
    protected MapView mapView;

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public void removeAll() {
        items.clear();
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    /** Called when the item at index is tapped; true when handled. */
    protected boolean onTap(int index) {
        return false;
    }

    /** Called when the map is tapped at pt; true when handled. */
    public boolean onTap(GeoPoint pt, MapView mapView) {
        return false;
    }
}
