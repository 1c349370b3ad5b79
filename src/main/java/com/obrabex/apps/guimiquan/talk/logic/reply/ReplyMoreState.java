/*
 * Shows the extra-actions panel with audio and keyboard switches. Those switches change state, and
 * so do the face box and a touch on the text field, which both lead to the text state. The picture
 * and call buttons forward to the host, and leaving hides the panel.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.view.MotionEvent;
import android.view.View;

class ReplyMoreState extends AbsReplyState implements View.OnClickListener,
		View.OnTouchListener {

	public void inState() {
		initViewToState();
		setViewAction();

		// The face box is unchecked on entry so it does not stay marked while this panel is up.
		this._replyView.showMoreInput();
		this._replyView.getFaceCheckBox().setChecked(false);
	}

	private void initViewToState() {
		this._replyView.getAudioSelectBtn().setVisibility(View.VISIBLE);
		this._replyView.getTextImputLayout().setVisibility(View.VISIBLE);
		this._replyView.getImeSelectBtn().setVisibility(View.VISIBLE);

		this._replyView.getSendBtn().setVisibility(View.GONE);
		this._replyView.getMoreSelectBtn().setVisibility(View.GONE);
		this._replyView.getAudioRecordCheckBox().setVisibility(View.GONE);

	}

	private void setViewAction() {
		this._replyView.getAudioSelectBtn().setOnClickListener(this);
		this._replyView.getImeSelectBtn().setOnClickListener(this);
		this._replyView.getSmileEditText().setOnTouchListener(this);
		this._replyView.getFaceCheckBox().setOnClickListener(this);
        _replyView.getBtnLocalPic().setOnClickListener(this);
        _replyView.getBtnCall().setOnClickListener(this);
	}

	@Override
	public void outState() {
		// Only hides the panel; the listeners set on entry are not removed here.
		this._replyView.hideMoreInput();
	}

	public void onClick(View v) {
		if (v.getId() == this._replyView.getAudioSelectBtn().getId()) {
			this.changeToAudioState();
		} else if (v.getId() == this._replyView.getImeSelectBtn().getId()) {
			this.changeToTextState();
		} else if (this._replyView.getFaceCheckBox().getId() == v.getId()) {
			// Checking the face box opens the face panel and then moves to the text state, which
			// itself drops to normal when the field is empty.
			if ((this._replyView.getFaceCheckBox()).isChecked()) {
				this._replyView.showFaceInput();
				this.changeToTextState();
			} else {
				this._replyView.hideFaceInput();
			}
		} else if(_replyView.getBtnLocalPic().getId() == v.getId()){
            _replyCB.onSendLocalPicture();
        } else if(_replyView.getBtnCall().getId() == v.getId()){
            _replyCB.onSendCall();
        }
	}

	private void changeToAudioState() {
		AbsReplyState targetState = ReplyStatePool
				.create(ReplyStatePool.STATE_INPUT_AUDIO);
		this._stateCB.onStateChange(ReplyMoreState.this, targetState);
	}

	private void changeToTextState() {
		AbsReplyState targetState = ReplyStatePool
				.create(ReplyStatePool.STATE_INPUT_TEXT);
		this._stateCB.onStateChange(ReplyMoreState.this, targetState);
	}

	public boolean onTouch(View v, MotionEvent event) {

		// Returning false lets the field handle the touch itself after the switch.
		this._replyView.showImeInput();
		this.changeToTextState();

		return false;
	}

}
