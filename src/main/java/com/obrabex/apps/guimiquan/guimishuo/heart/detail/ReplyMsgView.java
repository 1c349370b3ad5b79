/*
 * Builds the reply input panel from a layout and keeps its two input modes, the soft keyboard and
 * the face grid, from being open at the same time. The input and face check boxes mirror which
 * mode is active. Every show or hide path ends in hideFaceLayout, so the face panel stays closed
 * unless showFaceLayout opens it. Cancel, send and the anonymous toggle are passed to the
 * ReplyViewCallback with trimmed text or the new check state. getView and the getters expose the
 * views.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailTextWatcher;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileEditText;

public class ReplyMsgView implements View.OnClickListener, View.OnTouchListener {

    private TextView cancelText = null;
    private TextView sendText = null;
    private SmileEditText smileEditText = null;
    private CheckBox replyAnonymCheck = null;
    private TextView replyLimitTextSize = null;
    private CheckBox replyInputBtn  = null;
    private CheckBox replyFaceCheck = null;
    private FrameLayout replyFaceLayout = null;
    private View view = null;
	private Activity activity;
    private SoftInputBusiness softInputBusiness = null;

    /**
     * Created once in initView with zero progress and two tip strings; nothing in this class shows
     * or updates it afterwards.
     */
    public ProgressDialog dialogReplyProgress = null;
    
    private ReplyViewCallback callback;
    
    public ReplyMsgView(Activity act, ReplyViewCallback cal){
		activity		= act;
		callback 		= cal;
		softInputBusiness = new SoftInputBusiness(activity);
    	initView();
    }
	
	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(activity);
		view = inflater.inflate(R.layout.dialog_reply_msg_layout, null);
		cancelText = (TextView) view.findViewById(R.id.btn_reply_msg_cancle);
		cancelText.setOnClickListener(this);
		sendText = (TextView) view.findViewById(R.id.btn_reply_msg_send);
		sendText.setOnClickListener(this);
		smileEditText = (SmileEditText) view.findViewById(R.id.reply_msg_content_text);
		replyAnonymCheck  = (CheckBox) view.findViewById(R.id.reply_msg_anonym_checkBox);
		replyLimitTextSize = (TextView) view.findViewById(R.id.reply_msg_limit_tips_text);
		replyInputBtn  = (CheckBox) view.findViewById(R.id.reply_msg_input_btn);
		replyFaceCheck = (CheckBox) view.findViewById(R.id.reply_msg_face_checkbox);
		replyFaceLayout = (FrameLayout) view.findViewById(R.id.reply_msg_face_layout);
		
		LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.layout_picture_pager_dot);
		ViewPager faceViewPager = (ViewPager) view.findViewById(R.id.face_viewpager);
		smileEditText.requestFocus();
		FaceGridView faceGridView = new FaceGridView(activity, smileEditText, dotLayout, faceViewPager);
		faceGridView.setLineNum(4);
		faceGridView.setMax_text_length(512);
		faceGridView.initFace();

		replyFaceCheck.setOnClickListener(this);
		replyInputBtn.setOnClickListener(this);

		// Touching the text field switches to keyboard mode without asking for the keyboard
		// itself; returning false lets the edit text handle the touch on its own.
		smileEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showInputView(false);
				return false;
			}
        });
		smileEditText.addTextChangedListener(new GmsDetailTextWatcher(activity,smileEditText,replyLimitTextSize));
		initDialogReplyProgress();
		// Touches on the input and title areas close both the face panel and the keyboard.
		view.findViewById(R.id.reply_msg_input_layout). setOnTouchListener(this);
		view.findViewById(R.id.reply_msg_title_layout). setOnTouchListener(this);
    	replyAnonymCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(callback != null){
					callback.onAnonym(isChecked);
				}
			}
		});
	}
	
	/**
	 * Marks keyboard mode as active and always closes the face panel. The keyboard is only
	 * requested when isShowSoft is true; the field's own touch handler passes false.
	 */
	public void showInputView(boolean isShowSoft){
		replyInputBtn.setChecked(true);
		if(isShowSoft){
			softInputBusiness.showEditSoftInput(smileEditText);
		}
		this.hideFaceLayout();
	}
	
	public void hideFaceLayout(){
		replyFaceCheck.setChecked(false);
		replyFaceLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Closes the keyboard first, then makes the face panel visible 100 ms later from a posted
	 * runnable rather than in the same call, so its check box only turns checked once that delay
	 * has passed.
	 */
	public void showFaceLayout(){
		this.hideInputView(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				replyFaceCheck.setChecked(true);
				replyFaceLayout.setVisibility(View.VISIBLE);
			}
		}, 100);
	}
	
	/**
	 * isHide controls only the keyboard; the input check box is cleared and the face panel closed
	 * either way.
	 */
	public void hideInputView(boolean isHide){
		replyInputBtn.setChecked(false);
    	if(isHide){
    		softInputBusiness.hideSoftInput(smileEditText);
    	}
		this.hideFaceLayout();
	}
	
    private void initDialogReplyProgress(){
    	dialogReplyProgress = new ProgressDialog(activity);
    	String str = activity.getString(R.string.post_progress_tip);
    	String str2 = activity.getString(R.string.post_progress_tip2);
    	dialogReplyProgress.updateProgress(0, str, str2);
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reply_msg_cancle:
			if(callback != null){
				// Text is trimmed before reaching the callback, so whitespace-only input arrives
				// as an empty string; no empty check is made here.
				String s = smileEditText.getText().toString().trim();
				callback.onCancel(s);
			}
			break;
		case R.id.btn_reply_msg_send:
			// The face panel is closed before the callback, and the keyboard state is left as it
			// is.
			hideFaceLayout();
			if(callback != null){
				String s = smileEditText.getText().toString().trim();
				callback.onSend(s);
			}
			break;		
		case R.id.reply_msg_input_btn:
			// A CheckBox has already toggled when onClick runs, so isChecked is the new state:
			// checked opens the keyboard, unchecked hides it.
			if(replyInputBtn.isChecked()){
				showInputView(true);
			}else{
				hideInputView(true);
			}
			break;
		case R.id.reply_msg_face_checkbox:
			// Decides by the panel's visibility rather than the check box, since showFaceLayout
			// only sets the check box after its delay.
			if(replyFaceLayout.getVisibility() == View.VISIBLE){
				hideFaceLayout();
			}else{
				showFaceLayout();
			}
			break;
		default:
			break;
			
		}
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideFaceLayout();
    	hideInputView(true);
		// Returning false leaves the touch unconsumed for the touched view.
		return false;
	}
	
	public View getView(){
		return view;
	}
	public TextView getCancelText(){
		return cancelText;
	}
	
	public TextView getSendText(){
		return sendText;
	}

	public SmileEditText getSmileEditText(){
		return smileEditText;
	}
	
	public CheckBox getReplyAnonymCheck(){
		return replyAnonymCheck;
	}

	public TextView getReplyLimitTextSize(){
		return replyLimitTextSize;
	}

	public CheckBox getReplyInputBtn(){
		return replyInputBtn;
	}

	public CheckBox getReplyFaceCheck(){
		return replyFaceCheck;
	}

	public FrameLayout getReplyFaceLayout(){
		return replyFaceLayout;
	}
	
	public interface ReplyViewCallback{
		public void onCancel(String content);
		public void onSend(String content);
		public void onAnonym(boolean flag);
	}
}
