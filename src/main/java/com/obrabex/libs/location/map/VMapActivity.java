/*
 * Ties a map view and a VMapManager to the activity lifecycle: the manager is created in onCreate,
 * started and stopped alongside the view in onResume and onPause, and destroyed with it in
 * onDestroy.
 */
package com.obrabex.libs.location.map;

import android.app.Activity;
import android.os.Bundle;

public abstract class VMapActivity extends Activity {

	protected VMapManager _vMapManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_vMapManager = VMapManager.create(getApplication());
	}

	@Override
	protected void onResume() {
		VMapView vMapView = getMapView();
		if(vMapView != null) {
			vMapView.onResume();
		}
		_vMapManager.start();
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		VMapView vMapView = getMapView();
		if(vMapView != null) {
			vMapView.onPause();
		}
		_vMapManager.stop();
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		VMapView vMapView = getMapView();
		if(vMapView != null) {
			vMapView.destroy();
		}
		// A fresh manager is built in every onCreate, so this one is destroyed here.
		_vMapManager.destroy();
		_vMapManager = null;
		
		super.onDestroy(); 
	}
	
	/**
	 * Subclasses override this to return their map view. The default null makes each lifecycle
	 * hook skip the view and drive only the manager.
	 */
	protected VMapView getMapView() {
		return null;
	}
}
