/*
 * Runs the screen for creating or editing a topic. It reads a TopicNextEntity from the launching
 * intent, shows its title, content and first image, and counts down the characters left out of
 * 140. The user can pick one picture from the camera or gallery; a compressed copy is saved to a
 * temp file whose path is kept in imagePathList. The last known or freshly located position is
 * written into the entity. Next copies the content and type id into the entity and hands it to
 * TopicEditLogic, which is given this activity. A successful result from the category screen is
 * passed back to this screen's caller.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.post.PostModel;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.imageLoader.ImageLoader;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.smile.SmileEditText;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clicks drive the back, next and add-picture controls; touches on the header and content areas
 * only hide the soft keyboard.
 */
public class TopicEditActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{

	private static final String TAG = TopicEditActivity.class.getSimpleName();
	
	public static final String TOPIC_ENTITY_KEY = "topicEntity";
	public static final String TOPIC_IS_CREATE_TOPIC_KEY = "is_create_topic";
	public static final String TOPIC_TYPE_ID_KEY = "topic_type_id";
	/**
	 * Separates the category screen's result from the camera and gallery results that
	 * onActivityResult hands to the image loader.
	 */
	private static final int REQUEST_CODE_FOR_TOPIC_CATEGORY = 0x1001;
	/**
	 * Also used as the starting value of the remaining-characters counter.
	 */
	private static final int Topic_Limit_Num = 140;
	
	private ImageButton _backBtn;
	private ImageView _addPicImg;
	private ImageView _addPicIcon;
	private RelativeLayout _addPicLayout;
	private TextView _limitNum;
	private TextView _addPicText;
	private SmileEditText _editText;
	private TextView _topicName;
	
	private ImageLoader _imageLoader;//选择上传本地图片
	private CachedImageLoader _cacheImageLoader;//网络话题加载图片
	private WebCache _webCache;
	/**
	 * Holds at most one path, because the image listener clears the list before adding the new
	 * one.
	 */
	private List<String> imagePathList = new ArrayList<String>();
	private TopicNextEntity _topicNextEntity;
	private boolean isCreateTopic = false;
	/**
	 * Never null after initData: a missing extra becomes "" and any other value is trimmed, so the
	 * equals("") check in nextValidate cannot fail on null.
	 */
	private String topicTypeId = "";
	/**
	 * Stays null when no entity arrives and the screen finishes at once.
	 */
	private TopicEditLogic topicLogic = null;
	
	public String getTopicTypeId() {
		return topicTypeId;
	}

	public List<String> getImagePathList() {
		return imagePathList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_edit);
		imagePathList.clear();
		initView();
	}

	private void initView(){
		_topicName = (TextView) findViewById(R.id.topic_edit_name);
		_topicName.setText("");
		_backBtn = (ImageButton) findViewById(R.id.topic_edit_title_btn_back);
		ImageButton _nextBtn = (ImageButton) findViewById(R.id.topic_edit_title_btn_next);
		_editText = (SmileEditText) findViewById(R.id.topic_edit_editText);
		_limitNum = (TextView) findViewById(R.id.topic_edit_limit_tips_text);
		_addPicLayout = (RelativeLayout) findViewById(R.id.topic_edit_add_pic_layout);
		_addPicImg = (ImageView) findViewById(R.id.topic_edit_local_pic_img);
		_addPicIcon = (ImageView) findViewById(R.id.topic_edit_add);
		_addPicText = (TextView) findViewById(R.id.topic_edit_local_pic_text);
		RelativeLayout editHeadLayout = (RelativeLayout) findViewById(R.id.topic_edit_head);
		RelativeLayout editContentLayout = (RelativeLayout) findViewById(R.id.topic_edit_content_layout);
		
		editHeadLayout.setOnTouchListener(this);
		editContentLayout.setOnTouchListener(this);
		_addPicLayout.setOnClickListener(this);
		_backBtn.setOnClickListener(this);
		_nextBtn.setOnClickListener(this);

		initData();
	}
	
	private void initData(){
		_imageLoader = new ImageLoader(this);
		_cacheImageLoader = new CachedImageLoader();
		_webCache = WebCacheCfg.getInstance().getWebCache(this, "type_cache_post_small_img");
		Intent intent = getIntent();
		isCreateTopic = intent.getBooleanExtra(TOPIC_IS_CREATE_TOPIC_KEY,false);
		topicTypeId = intent.getStringExtra(TOPIC_TYPE_ID_KEY);
		// An empty value means no subcategory was passed, so nextValidate keeps the entity's own
		// type id.
		topicTypeId = topicTypeId == null ? "" : topicTypeId.trim();
		SwitchLogger.d(TAG, TAG+" initData topicTypeId："+topicTypeId);
		_topicNextEntity = (TopicNextEntity) intent.getSerializableExtra(TOPIC_ENTITY_KEY);
		// Without an entity the screen shows a tip and closes; nothing below runs, so no
		// listeners, watcher or location lookup are set up.
		if(_topicNextEntity == null){
			Tip.show(this, "网络错误，请重试~");
			finish();
		}else{
			topicLogic = new TopicEditLogic(isCreateTopic, this);
			// Only the first image of the entity's list is shown.
			if(_topicNextEntity != null && _topicNextEntity.getTopicImgList() != null && _topicNextEntity.getTopicImgList().size()>0){
				showImage(_addPicLayout,_topicNextEntity.getTopicImgList().get(0));
			}
			if(_topicNextEntity != null && _topicNextEntity.getContent() != null){
				// Remaining count for existing text, e.g. content of 30 chars gives 140 - 30 =
				// 110.
				_limitNum.setText((Topic_Limit_Num-_topicNextEntity.getContent().length())+"");
			}else{
				_limitNum.setText(Topic_Limit_Num+"");
			}
			_topicName.setText(_topicNextEntity.getTitle());
			_editText.setText(_topicNextEntity.getContent());
			// The watcher is given the 140 limit; each change recomputes the counter, e.g. 138
			// chars shows 2, and reaching the limit shows a tip.
			MaxInputTextWatcher textWatcher = new MaxInputTextWatcher(_editText, Topic_Limit_Num, new MaxInputTextWatcher.Callback(){
				@Override
				public void onTextChanged(String currentStr, int maxLen) {
					SwitchLogger.d(TAG, "currentStr:"+currentStr+",maxLen:"+maxLen);
					_limitNum.setText(String.valueOf(maxLen - currentStr.length()));
				}
				@Override
				public void onMaxInputReached(int maxLen) {
					SwitchLogger.d(TAG, "maxLen:"+maxLen);
					Tip.show(TopicEditActivity.this, R.string.post_surpass_limit);
				}
			});
			 // The watcher is attached only after setText, so the initial content does not trigger
			 // it; the counter was set by hand above for that reason.
			 _editText.addTextChangedListener(textWatcher);
			_imageLoader.setListener(new TopicImageLoadListener());
			// Runs only once the entity exists, because locationSuccess writes into it.
			initLocation();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_edit_title_btn_back:
			back();
			break;
		case R.id.topic_edit_title_btn_next:
			// The keyboard is hidden before validation starts.
			ActivityUtil.hideInputPanel(this);
			nextValidate();
			break;
		case R.id.topic_edit_add_pic_layout:
			showDialog();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same check as the back button; returning true
		// stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back(){
		// Asks for confirmation only when creating and something was entered (non-blank text or a
		// chosen picture); while editing, back always closes at once.
		if(isCreateTopic && (!_editText.getText().toString().trim().equals("") || imagePathList.size()>0)){
			backDialog();
		}else{
			finish();
		}
	}
	
	private void nextValidate(){
		// Overwrites the entity's type only when a type id was passed in.
		if(!topicTypeId.equals("")){	//编辑话题时，可能又没编辑话题小类
			_topicNextEntity.setTypeId(topicTypeId);
		}
		_topicNextEntity.setContent(_editText.getText().toString().trim());
		topicLogic.nextTopicValidate(this, _topicNextEntity,isCreateTopic);
	}
	
	/**
	 * Starts the category screen with the entity and the create flag; its OK result is relayed in
	 * onActivityResult.
	 */
	public void startTopicNextActivity(TopicNextEntity topicNextEntity){
		Intent intent = new Intent(this,TopicSortTypeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("topic_add_entity_key", topicNextEntity);
		bundle.putBoolean("topic_iscreate_key", isCreateTopic);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_FOR_TOPIC_CATEGORY);
	}
	
	private void showDialog() {
		List<String> btnTextList = new ArrayList<String>();
		Resources res = getResources();
		btnTextList.add(res.getString(R.string.dialog_menu_camera));
		btnTextList.add(res.getString(R.string.dialog_menu_pic));
	
		// The list order sets the indices the callback receives: 0 is camera, 1 is gallery.
		BottomListDialog dialog = new BottomListDialog(this, btnTextList, _bottomClickListener);
		dialog.show();
	}
	
	private BottomListDialog.Callback _bottomClickListener = new BottomListDialog.Callback() {
		@Override
		public void onClick(int which) {
			switch (which) {
			case 0:
				_imageLoader.takeAndCutPhotoFromCamera(true);
				break;
			case 1:
				_imageLoader.chooseAndCutPhotoFromLocal(true);
				break;
			}
		}

		@Override
		public void onCancel() {
			SwitchLogger.d(TAG, "bottom btn, cancel");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On OK from the category screen the data goes back to this screen's caller and this
		// screen closes; every other result goes to the image loader, which reports picks to
		// TopicImageLoadListener.
		if (requestCode == REQUEST_CODE_FOR_TOPIC_CATEGORY && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			_imageLoader.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * true shows only the add icon over the background image; false shows the picture view and its
	 * text and removes the icon from layout with GONE.
	 */
	private void hideOrDisplay(boolean isHide){
		SwitchLogger.d(TAG, "isHide:"+isHide);
		if(isHide){
			_addPicImg.setVisibility(View.INVISIBLE);
			_addPicText.setVisibility(View.INVISIBLE);
			_addPicIcon.setVisibility(View.VISIBLE);
		}else{
			_addPicImg.setVisibility(View.VISIBLE);
			_addPicText.setVisibility(View.VISIBLE);
			_addPicIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Deletes the temp file of the chosen picture through PostModel; does nothing when no picture
	 * was chosen.
	 */
	public void deleteTempTopicImg(){
		if(imagePathList.size()>0){
			PostModel.initPostModel().deleteFile(imagePathList.get(0), null, 0);
		}
	}
	
	/**
	 * Loads a remote image through the web cache and sets it as the layout background; progress
	 * and failure are ignored, so on failure the layout stays as it was.
	 */
	private void showImage(final RelativeLayout mLayout,String url){
		_cacheImageLoader.loadImage(url, _webCache,new CachedImageLoader.Callback() {
			@Override
			public void onSucc(String url, Bitmap bitmap) {
				SwitchLogger.d(TAG, "load image success");
				Drawable drawable = new BitmapDrawable(bitmap);
				mLayout.setBackgroundDrawable(drawable);
				hideOrDisplay(true);
			}
			@Override
			public void onProgress(String url, int roundProgress) {
			}
			@Override
			public void onFail(String url) {
			}
		});
	}
	
	private class TopicImageLoadListener implements ImageLoader.ImageLoadListener{
		@Override
		public void onSuccess(File tmpIconFile) {
			// The target size is the screen width by half of it, e.g. a 1080 px wide screen gives
			// 1080 x 540.
			int screenW = DeviceInfo.getScreenWidth(TopicEditActivity.this);
			hideOrDisplay(true);
			//暂时还是优先使用宽
			Bitmap bitmap = BitmapUtil.getSuitableBitmap(tmpIconFile);
			Bitmap destBitmap = BitmapUtil.compressBitmapByResolution(bitmap, screenW, screenW/2);
			
			// The path is recorded only if the save succeeds, but the compressed bitmap is shown
			// as the background either way.
			String iconPath = PostLogic.getTopicTmpIconFilePath(TopicEditActivity.this);
			boolean isOK = BitmapUtil.saveBitmapToFile(destBitmap, iconPath);
			if(isOK){
				imagePathList.clear();
				imagePathList.add(0,iconPath);
			}
			Drawable drawable = new BitmapDrawable(destBitmap);
			_addPicLayout.setBackgroundDrawable(drawable);
		}
		
		@Override
		public void onFailed(String reason) {
			Tip.show(TopicEditActivity.this, R.string.change_icon_fail);
		}
	}

	private void backDialog(){
		// OK closes the screen and drops the input; cancel leaves the user on the screen.
		new GmqAlertDialog(this,getString(R.string.topic_tips_content),"确定","取消", new GmqAlertDialog.Callback(){
			@Override
			public boolean onOk() {
				finish();
				return true;
			}
			@Override
			public void onCancel() {
			}
		}).show();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// A press on the header or the content area hides the keyboard; returning false lets the
		// touch reach the views as usual.
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			ActivityUtil.hideInputPanel(this);
		}
		return false;
	}
	
	private final void initLocation(){
		LocationManager manager = LocationManager.getInstance();
		manager.init(getApplicationContext());
		// A cached location is used at once; only without one is an asynchronous lookup started.
		VLocation location = manager.getLastLocation();
		if(location != null){
			locationSuccess(location);
		}else{
			manager.locate(new LocationManager.CallBack() {
				@Override
				public void onSucc(VLocation location) {
					// A result that arrives while the screen is finishing is ignored, so the
					// entity is not changed after the user leaves.
					if(TopicEditActivity.this == null || TopicEditActivity.this.isFinishing()){
						return;
					}
					locationSuccess(location);
				}
				@Override
				public void onFail() {
					if(TopicEditActivity.this == null || TopicEditActivity.this.isFinishing()){
						return;
					}
				}
			});	
		}
	}
	
	private void locationSuccess(VLocation location){
		// A partial location is only logged and the entity is left unchanged.
		if(!location.isSucc()){
			SwitchLogger.d(TAG, "have not got all location data");
		}else{
			String city = (location.getCity() == null) ? "" : location.getCity();
			String distrct = (location.getDistrit() == null) ? "" : location.getDistrit();
			// Null parts count as "", e.g. city "A" with no district gives "A"; the city field
			// itself gets the raw value, which may be null.
			String address = city + distrct;
			SwitchLogger.d(TAG, TAG+" address :"+address + ",location："+location.getLon()+"_"+location.getLat());
			_topicNextEntity.setAddress(address);
			_topicNextEntity.setCity(location.getCity());
			// Latitude and longitude are stored as strings through concatenation.
			_topicNextEntity.setLat(location.getLat()+"");
			_topicNextEntity.setLng(location.getLon()+"");
		}
	}
}
