/*
 * Wraps a Baidu MapView inside a LinearLayout, creating it lazily in initMapView and passing
 * lifecycle, zoom and gesture settings on to it. Markers go into one lazily created itemized
 * overlay, and each marker can carry a click callback that the overlay's onTap runs. The user's
 * own position goes on a separate, lazily created MyLocationOverlay. Nearly every method uses
 * _mapView or _mapController without a null check, so initMapView must run first. Degree
 * coordinates become micro-degree GeoPoints by multiplying by 1E6 and truncating to int, so
 * 39.9151234 becomes 39915123.
 */
package com.obrabex.libs.location.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class VMapView extends LinearLayout {
	
	/**
	 * Null until initMapView runs; the null check there keeps a second call from adding another
	 * map.
	 */
	private MapView _mapView;
	private MapController _mapController;
	
	private OverlayIcon _iconOverlay;
	private MyLocationOverlay _myLocationOverlay;
	/**
	 * Set only by onResume, and only when a map exists, so it records whether the created map has
	 * been resumed.
	 */
	private boolean _isStart = false;
	
	/**
	 * Anchor choices for addIconShow; setIconItemAnchor turns each into a 0-or-1 anchor pair, and
	 * any other value leaves the item's default anchor.
	 */
	public static final int COORDINATE_UP_LEFT = 0;
	public static final int COORDINATE_UP_RIGHT = 1;
	public static final int COORDINATE_DOWN_LEFT = 2;
	public static final int COORDINATE_DOWN_RIGHT = 3;
	
	public interface IconClickCallBack{
		public void onClick();
	}
	
	public VMapView(Context context) {
		super(context);
	}

	public VMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * A second call returns at once. The first call fills this layout with the map and then
	 * resumes it, because an onResume that came before any map existed did nothing.
	 */
	public void initMapView(){
		if (_mapView != null) {
			return;
		}
		Context context = getContext();
		_mapView = new MapView(context);
		_mapController = _mapView.getController();
		
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(_mapView, params);
		
		if (!_isStart) {
			onResume();
		}
	}
	
	public void addIconItem(IconItem iconItem){
		OverlayIconItem overlayIconItem = iconItem.getOverLayIconItem();
		addItemToOverlay(overlayIconItem);
	}
	
	/**
	 * The shorter overloads default the anchor to COORDINATE_UP_LEFT and the callback to null.
	 */
	public void addIconShow(Drawable marker, double lat, double lng){
		addItemLocation(marker, lat, lng, COORDINATE_UP_LEFT, null);
	}
	
	public void addIconShow(Drawable marker, double lat, double lng, IconClickCallBack iconClickCallBack){
		addItemLocation(marker, lat, lng, COORDINATE_UP_LEFT, iconClickCallBack);
	}
	
	public void addIconShow(Drawable marker, double lat, double lng, int coordinate){
		addItemLocation(marker, lat, lng, coordinate, null);
	}
	
	public void addIconShow(Drawable marker, double lat, double lng, int coordinate, IconClickCallBack iconClickCallBack){
		addItemLocation(marker, lat, lng, coordinate, iconClickCallBack);
	}
	
	/**
	 * Unlike addItemToOverlay, this does not call refresh on the map after changing the overlay.
	 */
	public void clearAllIconItem(){
		OverlayIcon iconOverlay = getIconOverLay();
		iconOverlay.removeAll();
	}
	
	public void setBuiltInZoomControls(boolean isZoom) {
		_mapView.setBuiltInZoomControls(isZoom);
	}
	
	public void setZoom(long scale){
		_mapController.setZoom(scale);
	}
	
	public void setMaxZoom(){
		_mapController.setZoom(_mapView.getMaxZoomLevel());
	}
	
	public void setDoubleClickZooming(boolean bDoubleClickZooming){
		_mapView.setDoubleClickZooming(bDoubleClickZooming);
	}
	
	public void setClickable(boolean bClickable){
		_mapView.setClickable(bClickable);
	}
	
	/**
	 * Turns off gestures and click handling on the controller, plus double-click zoom on the view;
	 * of these, only double-click zoom can be turned back on through this class, via
	 * setDoubleClickZooming.
	 */
	public void freeze(){
		_mapController.setScrollGesturesEnabled(false);
		_mapController.setZoomGesturesEnabled(false);
		_mapController.setZoomGesturesEnabled(false);
		_mapController.setZoomWithTouchEventCenterEnabled(false);
		_mapController.setOverlookingGesturesEnabled(false);
		_mapController.enableClick(false);
		_mapController.setRotationGesturesEnabled(false);
		
		_mapView.setDoubleClickZooming(false);
	}
	
	/**
	 * Always sets zoom to 12 after centering, which overrides any earlier setZoom.
	 */
	public void setMapCenter(double lat, double lng){
		GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		_mapController.setCenter(geoPoint);
		_mapController.setZoom(12);
	}
	
	/**
	 * Fills LocationData with a fixed direction of 2.0f, a null drawable keeps the overlay's
	 * current marker, and the map zooms to its maximum and refreshes before it animates to the
	 * point.
	 */
	public void setMineLocation(Drawable drawalbe, double lat, double lng){
		MyLocationOverlay myLocationOverlay = getMyLocationOverlay();
		LocationData locationData = new LocationData();
		locationData.latitude = lat; 
		locationData.longitude = lng; 
		locationData.direction = 2.0f; 
		
		myLocationOverlay.setData(locationData);
		if (drawalbe != null) {
			myLocationOverlay.setMarker(drawalbe);
		}
		_mapController.setZoom(_mapView.getMaxZoomLevel());	
		_mapView.refresh();
		_mapView.getController().animateTo(new GeoPoint((int)(locationData.latitude*1E6), (int)(locationData.longitude*1E6)));
	}
	
	public void setMineLocation(double lat, double lng){
		setMineLocation(null, lat, lng);
	}
	
	/**
	 * The null guards here and in onResume and onPause let lifecycle calls come before initMapView
	 * without failing.
	 */
	public void destroy() {
		if (_mapView != null) {
			logMsg("vmapView destroy");
			_mapView.destroy();
		}
	}
	
	public void onResume() {
		if (_mapView != null) {
			logMsg("vmapView onResume");
			_mapView.onResume();
			_isStart = true;
		}
	}
	
	public void onPause() {
		if (_mapView != null) {
			logMsg("vmapView onPause");
			_mapView.onPause();
		}	
	}
	
	public int getLatitudeSpan(){
		return _mapView.getLatitudeSpan();
	}
	
	public int getLongitudeSpan(){
		return _mapView.getLongitudeSpan();
	}
	
	/**
	 * Subtracts half the latitude span from the center, using int division: a center of 39900000
	 * with span 200000 gives 39800000, which returns 39.8. An odd span such as 199999 halves to
	 * 99999.
	 */
	public double getStartLat() {
		GeoPoint centerPoint = _mapView.getMapCenter();
		int centerLat = centerPoint.getLatitudeE6();
		int latitudeSpan = getLatitudeSpan();
		int zuoshangLat = centerLat - latitudeSpan/2;
		return zuoshangLat/1e6;
	}
	
	public double getStartLon() {
		GeoPoint centerPoint = _mapView.getMapCenter();
		int centerLon = centerPoint.getLongitudeE6();
		int lontitudeSpan = getLongitudeSpan();
		int zuoshangLon = centerLon - lontitudeSpan/2;
		return zuoshangLon/1e6;
	}
	
	/**
	 * Builds an item with an empty title and snippet, anchors it, then sets the marker; it
	 * attaches the callback only if one was given, then adds the item and refreshes the map.
	 */
	private void addItemLocation(Drawable marker, double lat, double lng, int coordinate, IconClickCallBack callBack) {
		GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		OverlayIconItem overlayItem = new OverlayIconItem(geoPoint, "", "");
		setIconItemAnchor(overlayItem, coordinate);
		overlayItem.setMarker(marker);
		if (callBack != null) {
			overlayItem.setOnClickCallBack(callBack);
		}
		addItemToOverlay(overlayItem);
	}
	
	private void setIconItemAnchor(OverlayIconItem overlayIconItem, int coordinate){
		switch (coordinate) {
			case COORDINATE_UP_LEFT:
				overlayIconItem.setAnchor(0, 0);
				break;
			case COORDINATE_UP_RIGHT:
				overlayIconItem.setAnchor(1, 0);
				break;
			case COORDINATE_DOWN_LEFT:
				overlayIconItem.setAnchor(0, 1);
				break;
			case COORDINATE_DOWN_RIGHT:
				overlayIconItem.setAnchor(1, 1);
				break;
			default:
				break;
		}
	}
	
	private void addItemToOverlay(OverlayIconItem overlayItem){
		OverlayIcon overlay = getIconOverLay();
		overlay.addItem(overlayItem);
		// Refreshes the map after each add so the new marker is drawn.
		_mapView.refresh();
	}
	
	/**
	 * Created on first use with a built-in platform icon as the default marker, and added to the
	 * map's overlay list once. Needs _mapView to exist.
	 */
	private OverlayIcon getIconOverLay(){
		if (_iconOverlay == null) {
			Drawable drawable = getResources().getDrawable(android.R.drawable.ic_menu_call);
			_iconOverlay = new OverlayIcon(drawable, _mapView);
			_mapView.getOverlays().add(_iconOverlay);
		}
		return _iconOverlay;
		
	}
	
	private MyLocationOverlay getMyLocationOverlay() {
		if (_myLocationOverlay == null) {
			_myLocationOverlay = new MyLocationOverlay(_mapView);
			_mapView.getOverlays().add(_myLocationOverlay);
		}
		return _myLocationOverlay;
	}
	
	private class OverlayIcon extends ItemizedOverlay<OverlayIconItem>{

		public OverlayIcon(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		@Override
		protected boolean onTap(int i) {
			logMsg("overlayItem onclick index:" + i);
			OverlayIconItem item = getItem(i);
			if (item.hasOnClickCallBack()) {
				item.getOnClickCallBack().onClick();
			}
			return true;
		}
		
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView){
			super.onTap(pt, mapView);
			logMsg("overlayItem onclicklat:" + pt.getLatitudeE6() + ",lon:" + pt.getLongitudeE6());
			return false;
		}
	}
	
	private class OverlayIconItem extends OverlayItem{
		private IconClickCallBack _onClickCallBack;
		
		public OverlayIconItem(GeoPoint gPoint, String title, String snippet) {
			super(gPoint, title, snippet);
		}
		
		public void setOnClickCallBack(IconClickCallBack onClickCallBack){
			_onClickCallBack = onClickCallBack;
		}
		
		public IconClickCallBack getOnClickCallBack(){
			return _onClickCallBack;
		}
		
		public boolean hasOnClickCallBack(){
			return _onClickCallBack != null;
		}
	}
	
	/**
	 * An inner, non-static class, so it is created through a VMapView instance; addIconItem adds
	 * the very OverlayIconItem this wraps.
	 */
	public class IconItem {
		private OverlayIconItem _overlayIconItem;
		
		/**
		 * Gives the item an empty title and snippet, like addItemLocation does.
		 */
		public IconItem(double lat, double lng) {
			GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			_overlayIconItem = new OverlayIconItem(geoPoint, "", "");
		}
		
		public IconItem(double lat, double lng, String title, String snippet) {
			GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
			_overlayIconItem = new OverlayIconItem(geoPoint, title, snippet);
		}
		
		public GeoPoint getPoint() {
			return _overlayIconItem.getPoint();
		}
		
		public String getTitle() {
			return _overlayIconItem.getTitle();
		}
		
		public String getSnippet() {
			return _overlayIconItem.getSnippet();
		}
		
		public void setOnClickCallBack(IconClickCallBack onClickCallBack){
			_overlayIconItem.setOnClickCallBack(onClickCallBack);
		}
		
		private OverlayIconItem getOverLayIconItem() {
			return _overlayIconItem;
		}
	}
	
	/**
	 * Joins the toString of each argument with no separator; a null element throws
	 * NullPointerException.
	 */
	private void logMsg(Object ...objs) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < objs.length; i++) {
			buffer.append((objs[i]).toString());
		}
		Log.i("VMapManager", buffer.toString());
	}
	
}
