/*
 * Inflates the row for a plain text message sent by the current user and exposes its child views
 * through public fields for a list adapter to fill. init runs from the constructor after the
 * context is stored, so every field is set once construction returns.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;

public class TviMyselfTextItemView {

	private Context _context;
	
	public TviMyselfTextItemView(Context context) {
		_context = context;
		init();
	}
	
	public View view; 
	
	public SmileTextView msgText;
	public ImageView iconView;
	public ImageView resendView;
	public ProgressBar sendingBar;
	public SmileTextView nameTxt;
	
	private void init() {
		view = LayoutInflater.from(_context).inflate(R.layout.item_chat_me_msg, null);
		msgText = (SmileTextView)view.findViewById(R.id.chat_me_msg_content);
		iconView = (ImageView)view.findViewById(R.id.chat_me_msg_head);
		resendView = (ImageView)view.findViewById(R.id.chat_me_msg_state_fail);
		sendingBar = (ProgressBar)view.findViewById(R.id.chat_me_msg_state_sending);
		nameTxt = (SmileTextView) view.findViewById(R.id.chat_me_msg_name_text);
	}
	
	/**
	 * Clears the text and hides the failure indicator, sending indicator and name. The head icon
	 * is left as it was.
	 */
	public void reset() {
		msgText.setText("");
		resendView.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);
		nameTxt.setVisibility(View.GONE);
		nameTxt.setText("");
	}
	
}
