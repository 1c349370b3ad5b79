/*
 * Lets a user write a group announcement, insert smileys from a paged face panel and submit it.
 * The soft keyboard and the face panel are kept from showing together. The input checkbox, the
 * face checkbox and the touch listener all work through hideFaceLayout, selectedInputBtn and
 * unselectedInputBtn, which keep both checkboxes in step with what is on screen. postAnnouncement
 * checks the text and the network, then sends the text and the group id from the launching intent
 * to AnnouncementLogic. On success the screen returns RESULT_OK and closes.
 */
package com.obrabex.apps.guimiquan.group.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.smile.SmileEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementPostActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Only the empty default if there is no intent; getStringExtra gives null when the intent
	 * lacks the extra, and that null is what gets posted.
	 */
	private String groupId = "";
	public static final String INTENT_KEY_GROUPID	= "intent_key_groupid";
	private SmileEditText smileEditText;
	private CheckBox inputCheckBox;
	private CheckBox faceCheckBox;
	private AnnouncementLogic logic;
	private FrameLayout faceLayout;
	private LinearLayout dotLayout = null;
	private ViewPager faceViewPager = null;
	private SoftInputBusiness softInputBusiness = null;
	private TextView limtTipsTxt;
	/**
	 * Time in milliseconds of the last accepted submit; starting at 0 lets the first submit pass
	 * the three-second check.
	 */
	private long beforeTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_post);
		getIntentData();
		logic = new AnnouncementLogic(this);
		this.softInputBusiness = new SoftInputBusiness(this);
		// Runs last because the listeners it installs call softInputBusiness, which must already
		// exist.
		init();
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		if(intent != null){
			groupId = intent.getStringExtra(INTENT_KEY_GROUPID);
		}
	}
	private void init(){
		findViewById(R.id.announcement_posts_title_btn_back).setOnClickListener(this);
		findViewById(R.id.announcement_posts_title_btn_submit).setOnClickListener(this);
		
		inputCheckBox = (CheckBox)findViewById(R.id.announcement_posts_add_input_btn);
		faceCheckBox = (CheckBox)findViewById(R.id.announcement_posts_add_face_checkbox);
		smileEditText = (SmileEditText)findViewById(R.id.announcement_posts_add_editText);
		// Needed before text arrives, so smiley codes typed or inserted by the face panel render
		// through the parser.
		smileEditText.bindSmileParser(SmileBusiness.getSmileParser(this));
		smileEditText.setFocusable(true);
		smileEditText.requestFocus();
		
		limtTipsTxt = (TextView)findViewById(R.id.announcement_posts_add_limit_tips_text);
		
		faceLayout = (FrameLayout)findViewById(R.id.announcement_face_layout);
		dotLayout = (LinearLayout)findViewById(R.id.layout_picture_pager_dot);
		faceViewPager = (ViewPager)findViewById(R.id.face_viewpager);
		
		smileEditTextAddWatch();
		smileEditTextClick();
		initFace();
		faceCheckBoxClick();
		inputBtnClick();
	}
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.announcement_posts_title_btn_back:
			hideInput();
			finish();
			break;
		case R.id.announcement_posts_title_btn_submit:
			postAnnouncement();
			break;
		default:
			break;
		}
	}
	
	private void hideInput(){
		if (smileEditText != null)
			GmqUtil.hideSoftInput(this, smileEditText);
	}
	
	/**
	 * Acts as a toggle: unchecked hides the keyboard; checked shows it and closes the face panel
	 * without asking for the keyboard a second time.
	 */
	private void inputBtnClick() {
		inputCheckBox.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if (!AnnouncementPostActivity.this.inputCheckBox.isChecked()){
					softInputBusiness.hideSoftInput(smileEditText);
				}else {
					softInputBusiness.showEditSoftInput(smileEditText);
					hideFaceLayout(false);
				}
			}});
	}
	

	private void initFace() {
		// The face grid inserts into smileEditText and stops at 1024 characters, the same limit
		// the watcher and postAnnouncement use.
		FaceGridView faceGridView = new FaceGridView(this, smileEditText, dotLayout, faceViewPager);
		faceGridView.setLineNum(4);
		faceGridView.setMax_text_length(1024);
		faceGridView.initFace();
	}
	
	private void smileEditTextAddWatch() {
		// When input passes 1024 characters the watcher hands back the cut-down text, which is
		// written back with the cursor at its end; both callbacks update the counter.
		smileEditText.addTextChangedListener(new EditTextWatcher(1024, new EditTextWatcher.Callback(){
			@Override
			public void onMaxLength(String maxString, int currLen) {
				smileEditText.setText(maxString);
				smileEditText.setSelection(maxString.length());
				Tip.show(AnnouncementPostActivity.this, getString(R.string.post_surpass_limit));
				limtTipsTxt.setText(currLen+"");
			}

			@Override
			public void onInput(String string, int currLen) {
				limtTipsTxt.setText(currLen+"");
			}}));
	}
	
	
	private void faceCheckBoxClick() {
		faceCheckBox.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				smileEditText.requestFocus();
				// An open panel is closed and the keyboard restored; otherwise the keyboard is
				// hidden first and the panel shown 150 ms later, so the two do not overlap.
				if(faceLayout.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.GONE);
					softInputBusiness.showEditSoftInput(smileEditText);
					selectedInputBtn();
				} else {
					unselectedInputBtn();
					Handler h = new Handler();
					h.postDelayed(new Runnable(){
						@Override
						public void run() {
							faceLayout.setVisibility(View.VISIBLE);
						}}, 150);
				}
			}});
	}
	
	private void smileEditTextClick() {
		smileEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideFaceLayout(true);
				selectedInputBtn();
				// Returning false lets the touch still reach the edit text, so focus and cursor
				// placement work as usual.
				return false;
			}});
	}
	
	/**
	 * Returns true only when the panel was open and has been closed; onKeyDown uses this to choose
	 * between closing the panel and leaving the screen.
	 */
	public boolean hideFaceLayout(boolean showSoftInput) {
		if(faceLayout.getVisibility() == View.VISIBLE) {
			if (showSoftInput)
				softInputBusiness.showEditSoftInput(smileEditText);
			faceCheckBox.setChecked(false);
			faceLayout.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	public void showInputSoft() {
		if(softInputBusiness != null) {
			softInputBusiness.showEditSoftInput(smileEditText);
		}
	}
	
	public void selectedInputBtn() {
		inputCheckBox.setChecked(true);
		hideFaceLayout(false);
	}
	
	public void unselectedInputBtn() {
		softInputBusiness.hideSoftInput(smileEditText);
		inputCheckBox.setChecked(false);
	}
	
	private void postAnnouncement(){
		// Length is measured after trimming, so "  abcd  " counts as 4 characters and is rejected
		// by the next check.
		String message = smileEditText.getText().toString().trim();
		if(message.length() < 5){
			Tip.show(this, "不少于5个字哦");
			return;
		}
		if(message.length() > 1024){
			Tip.show(this, getResources().getString(R.string.post_surpass_limit));
			return;
		}
		if(!NetUtil.isConnected(this)){
			Tip.show(this, getResources().getString(R.string.network_exception));
			return;
		}
		// ignore repeated submits within 3 seconds
		long currTime = System.currentTimeMillis();
		// Example: an accepted submit at 10000 ms stores beforeTime; one at 11500 ms gives 1500 <
		// 3000 and is dropped, one at 13000 ms passes.
		if(currTime - beforeTime < 3000)
			return;
		beforeTime = currTime;
		hideInput();
		GmqLoadingDialog.create(this, "发布中...");
		logic.postAnnouncement(groupId, message, new NHttpRequestHelper.Callback<Object>(){
			@Override
			public void onSuccess(Object obj) {
				GmqLoadingDialog.cancel();
				postAnnounceSucc();
			}

			@Override
			public void onError(int statusCode, JSONObject head) {
				// Skips dialog and tip work once the screen is closing.
				if (!AnnouncementPostActivity.this.isFinishing()) {
					GmqLoadingDialog.cancel();
					// Shows the server's "msg" text when present and non-empty, otherwise the
					// generic network message.
					if (head == null || !head.has("msg")) {
						Tip.show(AnnouncementPostActivity.this, R.string.network_exception);
						return ;
					}
					
					String info = head.optString("msg", "");
					if (info.length() > 0) {
						Tip.show(AnnouncementPostActivity.this, info);
					} else {
						Tip.show(AnnouncementPostActivity.this, R.string.network_exception);
					}
				}
			}

			@Override
			public Object doParse(JSONObject data) throws JSONException {
				// The response body is not needed; reaching onSuccess is enough.
				return null;
			}});
		
	}
	private void postAnnounceSucc(){
		Tip.show(this, "群公告发布成功");
		// No data intent is attached, so the caller learns only that posting succeeded.
		setResult(RESULT_OK, null);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen leaves the foreground.
		if (this.softInputBusiness != null)
			this.softInputBusiness.hideSoftInput(this);
	}
	
	@Override
	public void finish() {
		// The title back button, the back key and a successful post all close through here, so the
		// keyboard is hidden and the input button unchecked on each path.
		softInputBusiness.hideSoftInput(smileEditText);
		unselectedInputBtn();
		super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The keyboard is hidden first in every case. If the face panel was open, back
				// only closes it and the screen stays; otherwise the activity finishes.
				unselectedInputBtn();
				if(!hideFaceLayout(false)){
					finish();
					result = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
