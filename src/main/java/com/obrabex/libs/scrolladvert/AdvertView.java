/*
 * A container that stacks an advert gallery with a dot progress row over its bottom edge. Callers
 * set the interval, size, dots, adapter and callback, then call start. start builds both children
 * from those fields and starts the timer only when there are at least two adverts. Selection
 * changes are reduced to an advert index and passed to the progress row and the optional callback;
 * cancel stops the timer.
 */
package com.obrabex.libs.scrolladvert;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

//Advertising containers
public class AdvertView extends FrameLayout {
	private long interval = AdvertConfig.INTERVAL;
	private int advertWidth = AdvertConfig.WIDTH;
	private int advertHeight = AdvertConfig.HEIGHT;
	private int progressPointDefault = AdvertConfig.PROGRESS_POINT_DEFAULT;
	private int progressPointSelected = AdvertConfig.PROGRESS_POINT_SELECTED;
	private AdvertGallery advertGallery;
	private AdvertProgress advertProgress;
	private AdvertGalleryAdapter advertGalleryAdapter;
	private int advertNum;
	private AdvertSelectedCallback callback;
	public AdvertView(Context context) {
		super(context);
		init();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Forces full parent width and content height on each measure, overriding whatever the
		// caller set.
		ViewGroup.LayoutParams advertViewLayout = this.getLayoutParams();
		advertViewLayout.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		advertViewLayout.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		this.setLayoutParams(advertViewLayout);
	}
	
	//Initialize some variables
	private void init() {
		interval = AdvertConfig.INTERVAL;
		advertWidth = AdvertConfig.WIDTH;
		advertHeight = AdvertConfig.HEIGHT;
		progressPointDefault = AdvertConfig.PROGRESS_POINT_DEFAULT;
		progressPointSelected = AdvertConfig.PROGRESS_POINT_SELECTED;
		advertGalleryAdapter = new AdvertGalleryAdapter(getContext(), new ArrayList<String>());
		advertNum = 0;
		callback = null;
	}
	
	//Set scrolling interval
	public void setInterval(long interval) {
		this.interval = interval;
	}
	
	//Set the advert size
	public void setAdvertSize(int width, int height) {
		this.advertWidth = width;
		this.advertHeight = height;
	}
	
	//Set the progress point
	public void setProgressPoint(int defaultId, int selectedId) {
		this.progressPointDefault = defaultId;
		this.progressPointSelected = selectedId;
	}
	
	//Set up Gallery Adapter
	public void setGalleryAdapter(AdvertGalleryAdapter advertGalleryAdapter) {
		this.advertGalleryAdapter = advertGalleryAdapter;
		if (this.advertGalleryAdapter == null) {
			this.advertGalleryAdapter = new AdvertGalleryAdapter(getContext(), new ArrayList<String>());
		}
		// The advert count is read once here, so the adapter must already hold its adverts; a null
		// adapter becomes an empty one with a count of 0.
		this.advertNum = this.advertGalleryAdapter.getSize();
	}
	
	//Set up the callback
	public void setCallback(AdvertSelectedCallback callback) {
		this.callback = callback;
	}
	
	//Build the views and start scrolling
	public void start() {
		initViews();
		// The setters must run before this, because initViews reads their fields when it creates
		// the children.
		advertGallery.startTimer(advertNum);
	}
	
	//Stop scrolling
	public void cancel() {
		if (advertGallery != null) {
			advertGallery.cancelTimer();
		}
	}
	
	//Initialize View
	private void initViews() {
		initGallery();
		initProgress();
		setViews();
	}
	
	//View Gallery
	private void initGallery() {
		int width = DeviceInfo.getScreenWidth(getContext());
		// Scales the design height to the screen width to keep the aspect ratio: with the 640 by
		// 335 defaults on a 1080 pixel screen, 335*1080/640 = 565.3, truncated to 565.
		int height = (int)(advertHeight*width*1.0f/advertWidth);
		advertGallery = new AdvertGallery(getContext(), interval, width, height);
		advertGallery.setFadingEdgeLength(0);
		advertGallery.setSpacing(0);
		advertGallery.setSoundEffectsEnabled(false);
		FrameLayout.LayoutParams galleryLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.addView(advertGallery, galleryLayout);
	}
	
	//View Progress
	private void initProgress() {
		advertProgress = new AdvertProgress(getContext(), progressPointDefault, progressPointSelected);
		FrameLayout.LayoutParams progressLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		this.addView(advertProgress, progressLayout);
	}
	
	//Set up the view display
	private void setViews() {
		// With one advert the adapter is set, but no dots or listener are added and the timer is
		// not started; with none, both views are hidden.
		if (advertNum > 0) {
			advertGallery.setAdapter(advertGalleryAdapter);
			if (advertNum > 1) {
				//Start in the middle of the range, at a multiple of advertNum, so it can scroll both ways
				int index = Integer.MAX_VALUE / 2;
				// Integer.MAX_VALUE / 2 is 1073741823; with 4 adverts the remainder 3 is removed,
				// giving 1073741820, which maps to advert 0 so the first dot and first advert
				// agree.
				index -= index % advertNum;
				advertGallery.setSelection(index);
				advertProgress.setLength(advertNum);
				advertGallery.setOnItemSelectedListener(new OnAdvertItemSelectedListener());
			}
		}
		else {
			advertGallery.setVisibility(View.GONE);
			advertProgress.setVisibility(View.GONE);
		}
	}
	
	//Listener
	private class OnAdvertItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The gallery position is reduced modulo the advert count, so the progress row and the
			// callback get the same advert index; the id is passed on unchanged.
			if (advertNum != 0) {
				advertProgress.setPosition(position % advertNum);
				if (callback != null) {
					callback.onItemSelected(parent, view, position % advertNum, id);
				}
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	//Callback
	public interface AdvertSelectedCallback {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id);
	}
}
