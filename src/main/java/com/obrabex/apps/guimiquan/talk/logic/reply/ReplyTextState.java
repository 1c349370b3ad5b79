/*
 * State for a non-empty text field: it shows the audio switch and the send button, and the send
 * click goes to the host. It drops back to the normal state once the field is emptied, and
 * entering with an empty field goes straight to normal. The face box toggles between the face
 * panel and the keyboard in place.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.content.Context;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailTextWatcher;
import com.obrabex.libs.smile.SmileEditText;

class ReplyTextState extends AbsReplyState implements View.OnClickListener,
		View.OnTouchListener {

	public void inState() {
		// Empty on entry means normal applies; this guard and the one in the normal state switch
		// only on opposite conditions, so the two never hand off back and forth.
		if ((this._replyView.getSmileEditText().getText().length()) <= 0) {
			changeToNormalState();

		} else {
			initViewToState();
			setViewAction();

			this._replyView.showImeIfNoOtherInputShowing();
		}

	}

	private void initViewToState() {
		this._replyView.getAudioSelectBtn().setVisibility(View.VISIBLE);
		this._replyView.getTextImputLayout().setVisibility(View.VISIBLE);
		this._replyView.getSendBtn().setVisibility(View.VISIBLE);

		this._replyView.getImeSelectBtn().setVisibility(View.GONE);
		this._replyView.getMoreSelectBtn().setVisibility(View.GONE);
		this._replyView.getAudioRecordCheckBox().setVisibility(View.GONE);

	}

	private void setViewAction() {
		this._replyView.getAudioSelectBtn().setOnClickListener(this);
		this._replyView.getAudioRecordCheckBox().setOnClickListener(this);
		this._replyView.getFaceCheckBox().setOnClickListener(this);

		SmileEditText editText = this._replyView.getSmileEditText();
		// Added on entry and removed in outState; the cached watcher makes both calls refer to the
		// same object.
		editText.addTextChangedListener(getInputTextWatcher());
		this._replyView.getSmileEditText().setOnTouchListener(this);
		this._replyView.getSendBtn().setOnClickListener(this);
	}

	public void outState() {
		this._replyView.getSmileEditText().removeTextChangedListener(
				getInputTextWatcher());
	}

	public void onClick(View v) {
		if (this._replyView.getAudioSelectBtn().getId() == v.getId()) {
			this.changeToAudioState();
		} else if (this._replyView.getFaceCheckBox().getId() == v.getId()) {
			if ((this._replyView.getFaceCheckBox()).isChecked()) {
				this._replyView.showFaceInput();
			} else {
				this._replyView.showImeInput();
			}
		} else if (this._replyView.getSendBtn().getId() == v.getId()) {
			// Sending is left to the host; this state neither clears the field nor changes state
			// here.
			this._replyCB.onSendMsg();
		}
	}

	private void changeToAudioState() {
		AbsReplyState targetState = ReplyStatePool
				.create(ReplyStatePool.STATE_INPUT_AUDIO);
		this._stateCB.onStateChange(ReplyTextState.this, targetState);
	}

	private void changeToNormalState() {
		AbsReplyState targetState = ReplyStatePool
				.create(ReplyStatePool.STATE_NORMAL);
		this._stateCB.onStateChange(ReplyTextState.this, targetState);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Same touch handling as the normal state: uncheck the face box, show the keyboard and
		// return false so the field still processes the touch.
		this._replyView.getFaceCheckBox().setChecked(false);
		this._replyView.showImeInput();
		return false;
	}

	private InputTextWatcher _inputTextWatcher;

	/**
	 * One watcher per state object, reused across entries because the pool keeps the instance.
	 */
	private InputTextWatcher getInputTextWatcher() {
		if (this._inputTextWatcher == null) {
			this._inputTextWatcher = new InputTextWatcher(this._activity,
					this._replyView.getSmileEditText(), null);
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
			// Deleting the last character, or any change that leaves length 0, returns to the
			// normal state.
			if ((s.length()) <= 0) {
				changeToNormalState();
			}
		}

	}
}
