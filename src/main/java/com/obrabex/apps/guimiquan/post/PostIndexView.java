/*
 * Inflates the post-writing layout, looks up its widgets and wires listeners that switch between
 * three input modes: soft keyboard, the face panel and the selected-picture panel. Choosing one
 * mode closes the others, and a touch on the background closes all of them. Text is limited to
 * 1024 characters both by the text watcher and by the face grid, and the watcher keeps the count
 * label current. PostIndexActivity and its manager drive the view through the public show and hide
 * methods and the widget getters.
 */
package com.obrabex.apps.guimiquan.post;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileEditText;

public class PostIndexView {
	private final String TAG = PostIndexView.class.getSimpleName();
	
	private SmileEditText smileEditText = null;
	// 水点导航
	private LinearLayout dotLayout = null;
	private ViewPager faceViewPager = null;
	private CheckBox faceCheckBox = null;
	private CheckBox anonmyCheckBox = null;
	private FrameLayout faceLayout = null;
	private ImageButton postSubmitBtn = null;
	private TextView postlimitNumText = null;
	// 获取本地图片按扭
	private CheckBox localPicImgBtn = null;
	private GridView picGridView = null;
	private RelativeLayout showSelectedPicLayout = null;
	private CheckBox inputCheckBox = null;
	private TextView picLimitNumText = null;
	private TextView picAddTipsText = null;
	//地点
	private CheckBox locationCheck = null;
	private TextView locationText = null;
	
	//提到好友
	private ImageView atFriendsText = null;
	private TextView atFrindsLimitNum = null;
	
	private View view = null;
	/* 打开/关闭键盘 */
	private SoftInputBusiness softInputBusiness = null;
	
	/**
	 * Being private, this constructor forces every instance to be built from an activity with its
	 * layout inflated.
	 */
	private PostIndexView(){
		super();
	}
	
	/**
	 * Every widget is looked up before the listener setup calls at the end, because those calls
	 * use the fields. The back button unchecks input mode, which hides the keyboard, before it
	 * finishes the activity.
	 */
	public PostIndexView(final PostIndexActivity activity) {
		
		softInputBusiness  = new SoftInputBusiness(activity);
		
		view = LayoutInflater.from(activity).inflate(R.layout.activity_post_index, null);
		smileEditText = (SmileEditText)view.findViewById(R.id.posts_add_editText);
		smileEditText.setFocusable(true);
		smileEditText.requestFocus();
		faceLayout = (FrameLayout)view.findViewById(R.id.face_layout);
		faceCheckBox = (CheckBox)view.findViewById(R.id.posts_add_face_checkbox);
		anonmyCheckBox = (CheckBox)view.findViewById(R.id.posts_add_anonym_checkBox);
		dotLayout = (LinearLayout)view.findViewById(R.id.layout_picture_pager_dot);
		faceViewPager = (ViewPager)view.findViewById(R.id.face_viewpager);
		postlimitNumText = (TextView)view.findViewById(R.id.posts_add_limit_tips_text);
		localPicImgBtn = (CheckBox)view.findViewById(R.id.posts_add_local_pic_imgbtn);
		postSubmitBtn = (ImageButton)view.findViewById(R.id.posts_title_btn_submit);
		picGridView = (GridView)view.findViewById(R.id.posts_add_pic_gridview);
		inputCheckBox = (CheckBox)view.findViewById(R.id.posts_add_input_btn);
		picLimitNumText = (TextView)view.findViewById(R.id.posts_local_pic_limit_text);
		picAddTipsText = (TextView)view.findViewById(R.id.posts_add_pic_tips_text);
		view.findViewById(R.id.activity_post_index_layout).setOnTouchListener(new OnPostsTouchListner());
		showSelectedPicLayout = (RelativeLayout)view.findViewById(R.id.post_selected_pic_layout);
		ImageButton backBtn = (ImageButton)view.findViewById(R.id.posts_title_btn_back);
		locationCheck = (CheckBox)view.findViewById(R.id.posts_add_location_check);
		locationText = (TextView)view.findViewById(R.id.posts_add_location_text);
		atFriendsText = (ImageView)view.findViewById(R.id.posts_at_firends);
		atFrindsLimitNum = (TextView)view.findViewById(R.id.posts_at_friends_limit_text);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unselectedInputBtn();
				activity.finish();
			}
		});
		smileEditTextAddWatch(activity);
		smileEditTextClick();
		initFace(activity);
		faceCheckBoxClick();
		inputBtnClick();
	}



	public View getView(){
		return view;
	}
	
	public void hideAtFrineds(){
		atFrindsLimitNum.setVisibility(View.GONE);
		atFriendsText.setVisibility(View.GONE);
	}
	
	/**
	 * Only the count label is hidden here; the at-friends icon stays visible.
	 */
	public void hideAtFriendsLimit(){
		atFrindsLimitNum.setVisibility(View.GONE);
	}
	
	/**
	 * The count is shown as plain text, so 3 friends display as "3".
	 */
	public void showAtFriendsLimit(int friendsNumber){
		atFrindsLimitNum.setVisibility(View.VISIBLE);
		atFrindsLimitNum.setText(friendsNumber + "");
	}
	
	/**
	 * When text goes past 1024 characters, the cut-down string is written back, the caret is moved
	 * to its end, a tip is shown and the count is updated. Both callbacks do nothing once the
	 * activity is finishing.
	 */
	private void smileEditTextAddWatch(final Activity activity){
		smileEditText.addTextChangedListener(
				new EditTextWatcher(1024, new EditTextWatcher.Callback() {
					
					@Override
					public void onMaxLength(String maxString, int num) {
						if(activity == null || activity.isFinishing()){
							return;
						}
						smileEditText.setText(maxString);
						smileEditText.setSelection(maxString.length());
						Tip.show(activity, activity.getString(R.string.post_surpass_limit));
						postlimitNumText.setText(num +"");
					}
					
					@Override
					public void onInput(String msg, int num) {
						if(activity == null || activity.isFinishing()){
							return;
						}
						postlimitNumText.setText(num +"");					
					}
				}));
	}
	
	private void faceCheckBoxClick(){
		
		// A visible face panel is closed and the keyboard is brought back in input mode. A hidden
		// panel is shown 150 ms later through a Handler, after the keyboard is dropped and the
		// picture panel is closed.
		faceCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smileEditText.requestFocus();
				if(faceLayout.getVisibility() == View.VISIBLE){
					faceLayout.setVisibility(View.GONE);
					softInputBusiness.showEditSoftInput(smileEditText);
					selectedInputBtn();
				}else{
					unselectedInputBtn();
					hideSelectedPicLayout();
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							faceLayout.setVisibility(View.VISIBLE);
						}
					} ,150);
				}
			}

		});
	}
	
	private void smileEditTextClick(){
		// The listener returns false, so the edit text still handles the touch itself (focus,
		// caret); it only closes the face panel with the keyboard reshown and closes the picture
		// panel.
		smileEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideFaceLayout(true);
				hideSelectedPicLayout();
				selectedInputBtn();
				return false;
			}
		});
	}
	
	public void unCheckLocation(){
		locationCheck.setChecked(false);
		locationText.setText(view.getResources().getString(R.string.post_location_uncheck));
	}
	
	public void checkLocation(String locationValue){
		locationCheck.setChecked(true);
		locationText.setText(locationValue);
	}
	
	//返回是否显示图片选择或表情选择页卡
	public boolean isShowMoreLayout(){
		// The result is true when the picture panel, the face panel or both are visible.
		boolean isVisible = false;
		
		if(( showSelectedPicLayout.getVisibility() == View.VISIBLE)){
			isVisible = true;
		}
		
		if(faceLayout.getVisibility() == View.VISIBLE){
			isVisible = true;
		}
		
		return isVisible;
	}
	
	//隐藏用户选中图片的显示layout
	public boolean hideSelectedPicLayout(){
		// The picture button is unchecked in every case. The result is true only when the panel
		// was visible and has now been hidden; back-key handling relies on this.
		boolean isVisible = false;
		localPicImgBtn.setChecked(false);
		if(( showSelectedPicLayout.getVisibility() == View.VISIBLE)){
			showSelectedPicLayout.setVisibility(View.GONE);
			isVisible = true;
		}
		return isVisible;
	}
	
	/**
	 * This returns true only when the panel changed from GONE to VISIBLE. An already visible panel
	 * returns false, and so does an INVISIBLE one, which is left as it is.
	 */
	public boolean showSelectedPicLayout(){
		boolean isVisible = false;
		localPicImgBtn.setChecked(true);
		hideFaceLayout(false);
		if(( showSelectedPicLayout.getVisibility() == View.GONE)){
			showSelectedPicLayout.setVisibility(View.VISIBLE);
		}else{
			isVisible = true;
		}
		
		return (!isVisible);
	}
	
	public void showInputSoft() {
		if (softInputBusiness == null) {
			SwitchLogger.e(TAG, "---soft input show is null ---");
		} else {
			softInputBusiness.showEditSoftInput(smileEditText);
		}
	}
	
	/**
	 * Input mode is marked and both panels are closed; no call here opens the keyboard.
	 */
	public void selectedInputBtn(){
		SwitchLogger.d(TAG, TAG+" selectedInputBtn isCheckedBox ："+inputCheckBox.isChecked());
		inputCheckBox.setChecked(true);
		hideSelectedPicLayout();
		hideFaceLayout(false);
	}
	
	public void unselectedInputBtn(){
		SwitchLogger.d(TAG, TAG+"  unselectedInputBtn isChecked : "+inputCheckBox.isChecked());
		softInputBusiness.hideSoftInput(smileEditText);
		inputCheckBox.setChecked(false);
	}
	
	/**
	 * By the time onClick runs, the checkbox already holds its new state, so unchecked means the
	 * user turned input mode off.
	 */
	private void inputBtnClick(){
		inputCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!inputCheckBox.isChecked()){
					softInputBusiness.hideSoftInput(smileEditText);
				}else{
					softInputBusiness.showEditSoftInput(smileEditText);
					hideSelectedPicLayout();
					hideFaceLayout(false);
				}
			}
		});
	}
	
	private void initFace(Activity activity){
		// The face grid writes into the same editor and uses the same 1024 limit as the text
		// watcher.
		FaceGridView faceGridView = new FaceGridView(activity, smileEditText, dotLayout, faceViewPager);
		faceGridView.setLineNum(4);
		faceGridView.setMax_text_length(1024);
		faceGridView.initFace();
	}
	
	public void nextSelector(){
		postSubmitBtn.setImageResource(R.drawable.title_btn_next_selector);
	}
	
	public void submitSelector(){
		postSubmitBtn.setImageResource(R.drawable.title_btn_ok_selector);
	}
	
	/**
	 * Unlike hideAtFrineds, this keeps the friends count label and also hides the location check
	 * and text.
	 */
	public void hideFromBusiness(){
		locationCheck.setVisibility(View.GONE);
		locationText.setVisibility(View.GONE);
		atFriendsText.setVisibility(View.GONE);
		
	}

	
	public void unSelectedLocalPic(){
		localPicImgBtn.setChecked(false);
	}
	
	/**
	 * The result is true only when the panel was visible. showSoftInput reopens the keyboard only
	 * in that case.
	 */
	public boolean hideFaceLayout(boolean showSoftInput){
		boolean isHide = false;
		if(faceLayout.getVisibility() == View.VISIBLE){
			if(showSoftInput){
				softInputBusiness.showEditSoftInput(smileEditText);
			}
			
			faceCheckBox.setChecked(false);
			faceLayout.setVisibility(View.GONE);
			isHide = true;
		}
		return isHide;
	}
	
	public TextView getPicAddTipsText() {
		return picAddTipsText;
	}
	public TextView getPicLimitNumText() {
		return picLimitNumText;
	}
	public RelativeLayout getShowSelectedPicLayout() {
		return showSelectedPicLayout;
	}
	public SmileEditText getSmileEditText() {
		return smileEditText;
	}
	public LinearLayout getDotLayout() {
		return dotLayout;
	}
	public ViewPager getFaceViewPager() {
		return faceViewPager;
	}
	public CheckBox getFaceCheckBox() {
		return faceCheckBox;
	}
	public CheckBox getAnonmyCheckBox() {
		return anonmyCheckBox;
	}
	public FrameLayout getFaceLayout() {
		return faceLayout;
	}
	public ImageButton getPostSubmitImageButton() {
		return postSubmitBtn;
	}
	public TextView getPostlimitNumText() {
		return postlimitNumText;
	}
	/**
	 * The CheckBox is returned as its Button supertype.
	 */
	public Button getLocalPicImgBtn() {
		return localPicImgBtn;
	}
	public GridView getPicGridView() {
		return picGridView;
	}
	public SoftInputBusiness getSoftInputBusiness() {
		return softInputBusiness;
	}

	public CheckBox getLocationCheck() {
		return locationCheck;
	}
	public TextView getLocationText() {
		return locationText;
	}
	public ImageView getAtFriendsText() {
		return atFriendsText;
	}
	
	/***************内部类处理点击后隐藏表情、键盘软件**************/
	private class OnPostsTouchListner implements View.OnTouchListener {
			/**
			 * The listener returns false, so the touch still reaches the layout. It closes both
			 * panels and leaves input mode.
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideFaceLayout(false);
				hideSelectedPicLayout();
				unselectedInputBtn();
				if(softInputBusiness != null){
					softInputBusiness.hideSoftInput(smileEditText);
				}
				return false;
			}
		}
}
