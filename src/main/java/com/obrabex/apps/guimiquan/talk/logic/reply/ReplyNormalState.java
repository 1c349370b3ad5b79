/*
 * Idle state of the reply bar with an empty text field: it shows the audio and more switches and
 * watches the field so that typing moves to the text state. Entering with text already present
 * skips setup and goes straight to the text state. Leaving removes the watcher it added.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.content.Context;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailTextWatcher;
import com.obrabex.libs.smile.SmileEditText;

class ReplyNormalState extends AbsReplyState implements View.OnClickListener, View.OnTouchListener {

	public void inState() {
		// A non-empty field means the text state applies; the switch runs this state's outState,
		// whose removal of a watcher not yet added here does nothing.
		if(this._replyView.getSmileEditText().getText().length() > 0){
			changeToTextState();
			
		}else{
			initViewToState();
			setViewAction();
			
			this._replyView.showImeIfNoOtherInputShowing();
		}
		
	}
	
	private void initViewToState(){
		this._replyView.getAudioSelectBtn().setVisibility(View.VISIBLE);
		this._replyView.getTextImputLayout().setVisibility(View.VISIBLE);
		this._replyView.getMoreSelectBtn().setVisibility(View.VISIBLE);
		
		this._replyView.getAudioRecordCheckBox().setVisibility(View.GONE);
		this._replyView.getSendBtn().setVisibility(View.GONE);
        _replyView.getImeSelectBtn().setVisibility(View.GONE);

	}
	
	private void setViewAction(){
		this._replyView.getAudioSelectBtn().setOnClickListener(this);
		this._replyView.getMoreSelectBtn().setOnClickListener(this);
		SmileEditText editText = this._replyView.getSmileEditText();
		// The watcher added here is removed in outState, which pairs up only because
		// getInputTextWatcher returns one cached instance.
		editText.addTextChangedListener(getInputTextWatcher());

		this._replyView.getFaceCheckBox().setOnClickListener(this);
		this._replyView.getSmileEditText().setOnTouchListener(this);
		
	}

	public void outState() {
		this._replyView.getSmileEditText().removeTextChangedListener(getInputTextWatcher());
	}

	public void onClick(View v) {
		if(v.getId() == this._replyView.getAudioSelectBtn().getId()){
			this.changeToAudioState();
		}
		else if(v.getId() == this._replyView.getMoreSelectBtn().getId()){
			this.changeToMoreState();
		}
		else if(this._replyView.getFaceCheckBox().getId() == v.getId()){
			// The face box toggles between the face panel and the keyboard without changing state.
			if((this._replyView.getFaceCheckBox()).isChecked()){
				this._replyView.showFaceInput();
			}else{
				this._replyView.showImeInput();
			}
		}
	}
	
	private void changeToAudioState(){
		AbsReplyState targetState = ReplyStatePool.create(ReplyStatePool.STATE_INPUT_AUDIO);
		this._stateCB.onStateChange(ReplyNormalState.this, targetState);
	}
	
	private void changeToMoreState(){
		AbsReplyState targetState = ReplyStatePool.create(ReplyStatePool.STATE_INPUT_MORE);
		this._stateCB.onStateChange(ReplyNormalState.this, targetState);
	}
	
	private void changeToTextState(){
		AbsReplyState targetState = ReplyStatePool.create(ReplyStatePool.STATE_INPUT_TEXT);
		this._stateCB.onStateChange(ReplyNormalState.this, targetState);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Touching the field unchecks the face box and shows the keyboard; returning false lets
		// the field handle the touch too.
		this._replyView.getFaceCheckBox().setChecked(false);
		this._replyView.showImeInput();
		return false;
	}
	
	private InputTextWatcher _inputTextWatcher;
	/**
	 * Built once per state object; since the pool keeps one instance, the same watcher is reused
	 * on each entry.
	 */
	private InputTextWatcher getInputTextWatcher(){
		if(this._inputTextWatcher == null){
			this._inputTextWatcher = new InputTextWatcher(this._activity, this._replyView.getSmileEditText(),
					null);
		}
		return this._inputTextWatcher;
	}
	
	private class InputTextWatcher extends GmsDetailTextWatcher {

		public InputTextWatcher(Context context, SmileEditText editText,
				TextView textViewCount) {
			super(context, editText, textViewCount);
		}
		
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			// Any text switches to the text state; e.g. typing the first character fires this with
			// length 1.
			if(s.length() > 0){
				changeToTextState();
			}
		}
		
	}
}
