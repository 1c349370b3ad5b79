/*
 * A reply dialog anchored to the bottom of the screen, hosting a ReplyMsgView built with the
 * caller's callback. Showing the dialog opens the reply input and dismissing it hides the input.
 * The back key first closes an open face panel or checked input before it can dismiss the dialog.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrabex.apps.guimishuo.R;

public class DialogReply extends Dialog{
	private ReplyMsgView replyMsgView;
	private Activity activity;
	
	public DialogReply(Activity activity, ReplyMsgView.ReplyViewCallback callback){
		super(activity, R.style.custom_reply_dialog);
		this.activity=activity;
		replyMsgView = new ReplyMsgView(activity,callback);
		// Resizing the window lets the soft keyboard push the reply view up instead of covering
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		View view=replyMsgView.getView();
		// stretch the content across the whole dialog width
		view.setMinimumWidth(10000);
		
		Window window = getWindow();
	    WindowManager.LayoutParams wl = window.getAttributes();
	    wl.x = 0;
	    wl.y = 0;
	    wl.gravity = Gravity.BOTTOM;
	    window.setAttributes(wl);
	    onWindowAttributesChanged(wl);
		
		super.setContentView(view);
	}
	
	public void show(){
		// A dialog shown over a finishing activity can fail, so showing is skipped then.
		if(!activity.isFinishing()){
    		super.show();
    		replyMsgView.showInputView(false);
    	}
	}
	
    public void dismiss(){
    	super.dismiss();
    	replyMsgView.hideInputView(true);
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (replyMsgView.getReplyFaceLayout().getVisibility() == View.VISIBLE
						|| replyMsgView.getReplyInputBtn().isChecked())) {
			
			replyMsgView.hideFaceLayout();
			replyMsgView.hideInputView(false);
			// Consuming the key keeps the dialog open while only the panels close.
			result = true;
		}else{
			result = super.onKeyUp(keyCode,event);
		}
		return result;
	}
	
	public void hideInputSoft(){
		if(replyMsgView != null){
			replyMsgView.hideInputView(true);
		}
	}
	
	/**
	 * Unchecks anonymous mode and empties the text so the next reply starts blank.
	 */
	public void resetDialog(){
		replyMsgView.getReplyAnonymCheck().setChecked(false);
		replyMsgView.getSmileEditText().setText("");
	}
	
}
