/*
 * Adapts the activity's photo list to a grid of square cells a third of the screen wide, each with
 * an image and a selection checkbox, except the leading camera tile, which opens the camera. Each
 * cell's ImageView is tagged with its path; loadImage shows a placeholder and asks
 * LocalPhotoLoader for a bitmap, applying it only if the tag still matches. As its own scroll
 * listener, the adapter cancels loads while the grid is dragged or flung and reloads the visible
 * range when scrolling settles, plus once when the first screen appears. Selection state lives in
 * the activity, which this adapter reads and updates on every tap.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;

class PhotoWallGridViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private PhotoWallActivity activity;
	private GridView gridView;
	private ArrayList<PhotoWallModel.Photo> photos;
	/**
	 * Created in init and shared by every cell; the activity's onDestroy shuts it down through
	 * shutdown.
	 */
	private LocalPhotoLoader localPhotoLoader;
	private boolean isFirstEnter = true;
	/**
	 * Last visible range reported by onScroll, reused when scrolling stops.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	/**
	 * Cell side in pixels: screen width / 3, for example 1080 / 3 = 360.
	 */
	private int imgSize;  
	
	public PhotoWallGridViewAdapter(PhotoWallActivity activity, GridView gridView, ArrayList<PhotoWallModel.Photo> photos) {
		this.activity = activity;
		this.gridView = gridView;
		//初始化图片大小
		this.imgSize = DeviceInfo.getScreenWidth(activity)/3;
		// Keeps a reference rather than a copy; the activity swaps it through setPhotos on each
		// reload.
		setPhotos(photos);
		init();
	}
	
	public void setPhotos(ArrayList<PhotoWallModel.Photo> photos) {
		this.photos = photos;
	}
	
	private void init() {
		// Setting this replaces any scroll listener already on the grid.
		gridView.setOnScrollListener(this);
		localPhotoLoader = new LocalPhotoLoader();
	}
	
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public PhotoWallModel.Photo getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public ImageView imageView;
		public CheckBox checkBox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.photowall_gridview_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.photowall_gridview_item_imgv);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.photowall_gridview_item_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Sizing every cell here, recycled ones included, keeps them square at imgSize.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
		viewHolder.imageView.setLayoutParams(layoutParams);
		String imagePath = getItem(position).img;
		// loadImages finds cells by this tag through findViewWithTag, and the load callback checks
		// it, so it must be set before loading.
		viewHolder.imageView.setTag(imagePath);
		loadImage(viewHolder.imageView, imagePath);
		
		// The camera marker counts only at position 0; that tile has no checkbox.
		if (position == 0 && PhotoWallActivity.IMG_PATH_CAMERA.equals(imagePath)) {
			viewHolder.checkBox.setVisibility(View.GONE);  // 首图是camera图标时,不显示checkBox
		} else {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			// Checked state is restored from the activity, since a recycled cell still shows the
			// previous path's state.
			viewHolder.checkBox.setChecked(activity.isPathSelected(imagePath));
			// A new listener on every bind ties the click to this cell's current path.
			viewHolder.checkBox.setOnClickListener(new OnCheckBoxClickListener(imagePath));
		}
		viewHolder.imageView.setOnClickListener(new OnImageViewClickListener(imagePath, viewHolder.checkBox));			
			
		return convertView;
	}

	/**
	 * 复选框点击事件
	 */
	private class OnCheckBoxClickListener implements View.OnClickListener {
		
		private String _imagePath = "";
		
		public OnCheckBoxClickListener(String imagePath) {
			_imagePath = imagePath;
		}
		
		@Override
		public void onClick(View v) {
			// A CheckBox has already toggled when onClick fires, so this is the new state.
			boolean isChecked = ((CheckBox) v).isChecked();
			if (!isChecked) {  // 取消选定
				activity.removeSelectedImagePaths(_imagePath);
			} else { // 选定
				// At the limit the toggle is undone, so the box does not show a selection the
				// activity lacks.
				if (activity.getSelectedImagePathSize() >= activity.getMaxCount()) { // 达到图片选择上限
					Tip.show(activity, "你最多只能选择" + activity.getMaxCount() + "张图片");
					((CheckBox) v).setChecked(false);
				} else if (_imagePath != null) { // 选择上限未到
					activity.addSelectedImagePaths(_imagePath);
				}
			}
			
		}
		
	}
	
	/**
	 * 图片框点击事件
	 */
	private class OnImageViewClickListener implements View.OnClickListener {
		
		private String _imagePath = "";
		private CheckBox _checkBox;
		
		public OnImageViewClickListener(String imagePath, CheckBox checkBox) {
			_imagePath = imagePath;
			_checkBox = checkBox;
		}
		
		@Override
		public void onClick(View v) {
			// The camera tile starts capture and stores the target file; the result arrives in the
			// activity's onActivityResult.
			if (PhotoWallActivity.IMG_PATH_CAMERA.equals(_imagePath)) {  // 拍照
				File file = PhotoWallHelper.openCamera(activity, PhotoWallActivity.REQUEST_CODE_OPEN_CAMERA);
				activity.setCameraFile(file);
				return;
			}
			
			// Tapping the image toggles the selection by hand, keeping the activity's list and the
			// checkbox in step.
			boolean isChecked = _checkBox.isChecked();
			if (isChecked) {  // 若图片checkBox已被选中时，点击图片，则取消选中状态
				activity.removeSelectedImagePaths(_imagePath);
				_checkBox.setChecked(false);
			} else { // 若图片checkBox未被选中时，点击图片，则选中checkBox
				if (activity.getSelectedImagePathSize() >= activity.getMaxCount()) { // 达到图片选择上限
					Tip.show(activity, "你最多只能选择" + activity.getMaxCount() + "张图片");
					_checkBox.setChecked(false);
				} else if (_imagePath != null) { // 选择上限未到
					activity.addSelectedImagePaths(_imagePath);
					_checkBox.setChecked(true);
				}
			}
		}

	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// 第一次显示的时候，一定要调用loadImages()方法
		// 否则第一屏的图片就不会显示
		if (isFirstEnter && visibleItemCount > 0) {
			// Runs once, on the first callback that reports visible cells; after that only the
			// idle state triggers reloads.
			loadImages(firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		SwitchLogger.e("scrollState", "scrollState = " + scrollState);
		switch (scrollState) {
		// 滚动停止或停止触摸时调用
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			loadImages(firstVisibleItem, visibleItemCount);
			break;
		// 按住滑动
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// Cancelling while moving skips decoding cells that will scroll away; they keep the
			// placeholder until the next idle state.
			localPhotoLoader.cancelTask();
			break;
		// 惯性滑动
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			localPhotoLoader.cancelTask();
			break;
		default:
			break;
		}
	}
	
	private void loadImages(int firstVisibleItem, int visibleItemCount) {
		// The end is exclusive: a first item of 3 with 12 visible loads positions 3 through 14.
		int len = firstVisibleItem + visibleItemCount;
		for (int i = firstVisibleItem; i < len; i++) {
			String imagePath = getItem(i).img;
			// Null when no laid-out cell carries this path; loadImage then returns at once.
			ImageView imageView = (ImageView) gridView.findViewWithTag(imagePath);
			loadImage(imageView, imagePath);
		}
	}
	
	private void loadImage(final ImageView imageView, String imagePath) {
		if (imageView == null) 
			return;
		// 若图片是camera图片,则显示拍照按钮
		if (PhotoWallActivity.IMG_PATH_CAMERA.equals(imagePath)) {
			imageView.setImageResource(R.drawable.photowall_btn_camera_selector);
			return;
		}
		
		// 默认图片
		imageView.setImageResource(R.drawable.photowall_img_default);
		// 异步加载图片
		final String path = imagePath;
		LocalPhotoLoader.Callback callback = new LocalPhotoLoader.Callback() {
			@Override
			public void onLoadComplete(String imagePath, Bitmap bitmap) {
				// By the time a load completes, the cell may have been reused for another path;
				// the tag check drops the stale bitmap.
				if (imageView != null && imageView.getTag().equals(path) && bitmap != null)
					imageView.setImageBitmap(bitmap);
			}
		};
		/* 设置最大尺寸，防止OutOfMemoryError */
		int size = (int) (imgSize*0.8f);
		Bitmap bitmap = localPhotoLoader.execute(path, size, size, callback);
		// A bitmap returned directly is shown now; otherwise the callback supplies it later.
		if (imageView.getTag().equals(path) && bitmap != null)
			imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * 取消加载任务
	 */
	public void cancelTask() {
		localPhotoLoader.cancelTask();
	}
	
	/**
	 * 停止服务
	 */
	public void shutdown() {
		// Called from the activity's onDestroy; the loader is not recreated afterwards.
		localPhotoLoader.shutdown();
	}
	
}
