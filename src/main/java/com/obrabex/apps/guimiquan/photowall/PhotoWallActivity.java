/*
 * Shows a grid of local photos, led by a camera tile, and lets the user pick up to a maximum count
 * and return their paths to the caller. onCreate reads the limit, then loadPhotos fills the photo
 * list on a worker thread and posts a message whose handler binds the grid on the main thread; the
 * first, unnamed load also fills the album list. The grid adapter calls back into the add, remove
 * and isPathSelected methods, so selectedImagePaths is the one record of the choice and drives the
 * counter text. Picking an album from the bottom dialog reloads photos for it. A camera shot or
 * the finish button ends the activity with RESULT_CODE_PHOTOWALL and the path list.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;

public class PhotoWallActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Posted by the loader thread at the end of every run, failed ones included, so setViews
	 * always runs on the main thread afterwards.
	 */
	private static final int HANDLER_CODE_GET_ALBUM_SUCC = 0x1001;
	
	/* 图片路径 为camera时，展示拍照按钮*/
	public static final String IMG_PATH_CAMERA = "camera";
	
	/* 从intent中要获取的参数 */
	public final static String INTENT_PARAMS_MAX_COUNT = "max_count";
	
	/* 传递的参数 */
	public static final String RESULT_PARAMS_IMAGE_PATHS = "image_paths";
	
	/**
	 * Same value as PhotoWallHelper.REQUEST_CODE_PHOTOWALL, which callers use to start this
	 * screen.
	 */
	public static final int REQUEST_CODE_PHOTOWALL = 0x1002;
	/**
	 * Set only by done(); callers must test for this code rather than RESULT_OK, as
	 * PhotoWallHelper.onActivityResult does.
	 */
	public static final int RESULT_CODE_PHOTOWALL = 0x1003;
	
	/**
	 * Passed by the grid adapter to PhotoWallHelper.openCamera and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_OPEN_CAMERA = 0x1004;
	
	private Intent intent;
	private TextView previewTxt;
	private ImageButton backBtn;
	private ImageButton finishBtn;
	private TextView albumTxt;
	private RelativeLayout bottomLayout;
	
	/**
	 * Built lazily on the first album tap, then reused; cancelled in onPause.
	 */
	private Dialog albumDialog;
	/* 界面元素 */
	private GridView gridView;
	private PhotoWallGridViewAdapter gridViewAdapter;
	/**
	 * Created together with the dialog, so it stays null until the album list is first opened;
	 * onDestroy checks for that.
	 */
	private PhotoWallListViewAdapter listViewAdapter;  
	/* 数据参数 */
	private ArrayList<PhotoWallModel.Photo> photos;
	/**
	 * Filled only when loadPhotos runs with a null album name; index 0 is the all-photos entry, so
	 * dialog position 0 reloads without a filter.
	 */
	private ArrayList<PhotoWallModel.Album> albums;
	/**
	 * Returned to the caller in selection order; a camera result replaces it with a one-element
	 * list.
	 */
	private ArrayList<String> selectedImagePaths = new ArrayList<String>();  // 选择的图片路径
	/**
	 * Dialog row currently shown; tapping that same row only closes the dialog.
	 */
	private int selectedAlbumIndex = 0;
	/**
	 * Guards the one-time listener and label setup in setViews, which runs after every load.
	 */
	private boolean isFirst = true;
	
	/**
	 * Defaults to one when the intent carries no limit; the adapter refuses further selections
	 * once the list size reaches it.
	 */
	private int maxCount = 1;
	private File cameraFile = null;  // camera 页面获取的文件
	
	/**
	 * Created during field initialisation on the main thread, so it uses that thread's looper and
	 * the view updates it triggers run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case HANDLER_CODE_GET_ALBUM_SUCC:
        		setViews();
        		break;
        	}
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setViews, which writes maxCount into the counter label.
		getIntentParams();
		setContentView(R.layout.photowall_activity);
		
		initViews();
		// A null name loads every photo and also builds the album list.
		loadPhotos(null);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Dismisses the album dialog whenever the activity leaves the foreground; the same dialog
        // is shown again on the next tap.
        if (albumDialog != null)
        	albumDialog.cancel();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops each adapter's loader; either adapter may not exist if the screen closes before
		// loading or the dialog was never opened.
		if (gridViewAdapter != null)
			gridViewAdapter.shutdown();
		if (listViewAdapter != null)
			listViewAdapter.shutdown();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A shot replaces any grid selection: the list becomes just the new file and the screen
		// finishes at once, returning one path even when maxCount is larger.
		if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == RESULT_OK) {	// 拍照后返回
			if (null != cameraFile) {  // 保存拍照获得的文件路径
				selectedImagePaths = new ArrayList<String>();
				selectedImagePaths.add(cameraFile.getAbsolutePath());
				done();
			}
		}
	}
	
	private void getIntentParams() {
		intent = getIntent();
		if (intent != null) {
			maxCount = intent.getIntExtra(INTENT_PARAMS_MAX_COUNT, 1);
		}
	}
	
	protected void initViews() {
		backBtn = (ImageButton) findViewById(R.id.photowall_btn_back);
		finishBtn = (ImageButton) findViewById(R.id.photowall_btn_finish);
		albumTxt = (TextView) findViewById(R.id.photowall_txt_album);
		previewTxt = (TextView) findViewById(R.id.photowall_txt_preview);
		gridView = (GridView) findViewById(R.id.photowall_gridview);
		bottomLayout = (RelativeLayout) findViewById(R.id.photowall_layout_bottom);
	}
	
	/**
	 * 加载照片
	 * @param albumName 相册名
	 */
	private void loadPhotos(final String albumName) {
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// A fresh list is assigned on each run, so a reload never appends to the
					// previous album's photos; position 0 always holds the camera marker.
					photos = new ArrayList<PhotoWallModel.Photo>();
					/* 第一幅图片为camera图标 */
					PhotoWallModel.Photo photo = new PhotoWallModel.Photo();
					photo.img = IMG_PATH_CAMERA;
					photos.add(0, photo);
					
					// Exceptions from the model or from loadAlbums are only printed; the message
					// below is still sent, so setViews runs with whatever state was reached.
					ArrayList<PhotoWallModel.Photo> tempPhotos = PhotoWallModel.getPhotos(PhotoWallActivity.this, albumName);
					photos.addAll(tempPhotos);
					
					if (albumName == null) {  // 获取相册列表
						// Must come after photos is filled, since the all-photos count and cover
						// are taken from it.
						loadAlbums();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				handler.sendEmptyMessage(HANDLER_CODE_GET_ALBUM_SUCC);
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * 加载相册
	 * @throws Exception
	 */
	private void loadAlbums() throws Exception {
		albums = new ArrayList<PhotoWallModel.Album>();
		
		//在相册列表里面添加一项“所有图片”的相册
		PhotoWallModel.Album album = new PhotoWallModel.Album();
		album.name = "所有图片";
		// Minus one for the camera marker at index 0; with 11 entries the count is 10.
		album.count = photos.size() - 1;
		// 第一项是拍照按钮，封面取第一张真实图片
		album.img = photos.size() > 1 ? photos.get(1).img : "";
		albums.add(album);
		
		// Per-album entries follow, so dialog position n > 0 maps to the albums in the order
		// getAlbums returns them.
		albums.addAll(PhotoWallModel.getAlbums(this));
	}
	
	private void setViews() {
		/* 只设置一遍 */
		if (isFirst) {
			backBtn.setOnClickListener(this);
			finishBtn.setOnClickListener(this);
			albumTxt.setOnClickListener(this);
			previewTxt.setText("已选(0/"+maxCount+")");
			
			bottomLayout.setOnClickListener(null);
			if (Build.VERSION.SDK_INT >= 9){  // overscroll禁用
				gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			isFirst = false;
		}
		// Album loads after the first reuse the existing album list, so albums is null here only
		// when the first load failed before loadAlbums finished.
		if (photos != null && albums != null) {  // 图片列表,相册列表加载完成
			updateGridView();
		} else {
			// Hides the album switcher and leaves the grid unbound.
			albumTxt.setVisibility(View.GONE);
		}
	}

	private void updateGridView() {
		// The adapter is created once; later loads swap its list and refresh it, keeping the
		// scroll listener and loader it set up.
		if (gridViewAdapter == null) {
			gridViewAdapter = new PhotoWallGridViewAdapter(PhotoWallActivity.this, gridView, photos);  // 不能为空
			gridView.setAdapter(gridViewAdapter);
		} else {
			gridViewAdapter.setPhotos(photos);
		}
		gridViewAdapter.notifyDataSetChanged();
		// Each load returns to the top, where the camera tile sits.
		gridView.smoothScrollToPosition(0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photowall_btn_back:
			back();
			break;
		case R.id.photowall_btn_finish:
			done();
			break;
		case R.id.photowall_txt_album:
			showAlbumDialog();
			break;
		}
	}
	
	/**
	 * 点击返回按钮
	 */
	private void back() {
		// RESULT_CANCELED makes PhotoWallHelper.onActivityResult hand the caller an empty list.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * 点击完成
	 */
	private void done() {
		// An empty selection keeps the screen open with a tip instead of returning nothing.
		if (selectedImagePaths.size() < 1) {
			Tip.show(this, "尚未选择照片");
		} else {
			Intent data = new Intent();
			data.putStringArrayListExtra(RESULT_PARAMS_IMAGE_PATHS, selectedImagePaths);
			setResult(RESULT_CODE_PHOTOWALL, data);
			finish();
		}
	}
	
	/**
	 * 弹出相册对话框
	 */
	private void showAlbumDialog() {
		SwitchLogger.d("PhotoWallActivity", "showAlbumDialog()");
		
		if (albumDialog == null)
			initAlbumDialog();
		albumDialog.show();
	}
	
	/**
	 * 初始化相册对话框
	 */
	private void initAlbumDialog() {
		albumDialog = new Dialog(this);
		albumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = LayoutInflater.from(this).inflate(R.layout.photowall_dialog, null);
		albumDialog.setContentView(view);
		ListView albumListView = (ListView) view.findViewById(R.id.photowall_dialog_listview);
		// The dialog's adapter shares the albums list built by loadAlbums.
		listViewAdapter = new PhotoWallListViewAdapter(this, albumListView, albums);
		albumListView.setAdapter(listViewAdapter);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same row: close the dialog without reloading.
				if (position == selectedAlbumIndex) {
					albumDialog.cancel();
				} else {
					setSelectedAlbumIndex(position);
					listViewAdapter.notifyDataSetChanged();
					
					String albumName = listViewAdapter.getItem(position).name;
					albumTxt.setText(albumName);
					// Row 0 is the all-photos entry built in loadAlbums, so it loads with no
					// filter, which also rebuilds the album list.
					if (position == 0)
						loadPhotos(null);
					else 
						loadPhotos(albumName);
					albumDialog.cancel();
				}
			}
			
		});
		
		albumDialog.setCanceledOnTouchOutside(true);
		albumDialog.setCancelable(true);
		/* 对话框位置 */
		Window window = albumDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.photowall_dialog);
		// Transparent window background, so only the dialog layout's own drawing shows.
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		WindowManager.LayoutParams param = window.getAttributes();
		// Lifts the bottom-gravity window above the bottom bar: 45 dp times density, for example
		// 45 × 2.0 = 90 px.
		param.y = (int) (BOTTOM_LAYOUT_HEIGHT*DeviceInfo.getDensity(this));
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 70% of the screen height, for example 1920 × 0.7 = 1344 px.
		param.height = (int) (DeviceInfo.getScreenHeight(this)*0.7);
		param.dimAmount = 0.4f; // 设置对话框外灰度
		window.setAttributes(param);
	}

	/**
	 * 获取参数, 图片最大数
	 * @return int
	 */
	public int getMaxCount() {
		return maxCount;
	}
	
	/**
	 * Changing the limit does not rewrite the counter label until the next add or remove.
	 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	
	/**
	 * 添加被选中的照片路径
	 * @param path 图片路径
	 */
	public void addSelectedImagePaths(String path) {
		// Called by the adapter after it has checked the limit; this method does not enforce
		// maxCount itself.
		selectedImagePaths.add(path);
		previewTxt.setText("已选("+getSelectedImagePathSize()+"/"+maxCount+")");
	}
	
	/**
	 * 删除被选中的照片路径
	 * @param path 图片路径
	 */
	public void removeSelectedImagePaths(String path) {
		// Removes the first matching path; a path not in the list leaves it unchanged.
		selectedImagePaths.remove(path);
		previewTxt.setText("已选("+getSelectedImagePathSize()+"/"+maxCount+")");
	}
	
	/**
	 * 已选的图片数
	 * @return int
	 */
	public int getSelectedImagePathSize() {
		return selectedImagePaths.size();
	}
	
	/**
	 * 判断是否被选中
	 * @param path	图片路径
	 * @return boolean
	 */
	public boolean isPathSelected(String path) {
		// Lets the adapter restore checkbox state on recycled grid cells.
		return selectedImagePaths.contains(path);
	}
	
	/**
	 * 获取所选相册的索引
	 * @return int
	 */
	public int getSelectedAlbumIndex() {
		return selectedAlbumIndex;
	}
	
	/**
	 * 设置所选相册的索引
	 * @param selectedAlbumIndex 相册索引
	 */
	public void setSelectedAlbumIndex(int selectedAlbumIndex) {
		this.selectedAlbumIndex = selectedAlbumIndex;
	}
	
	/**
	 * Kept so onActivityResult knows where the camera app wrote the picture; null when openCamera
	 * failed.
	 */
	public void setCameraFile(File file) {
		this.cameraFile = file;
	}
	
	/**
	 * Height in dp of the bottom bar, scaled by the screen density in initAlbumDialog.
	 */
	private static final int BOTTOM_LAYOUT_HEIGHT = 45;
}
