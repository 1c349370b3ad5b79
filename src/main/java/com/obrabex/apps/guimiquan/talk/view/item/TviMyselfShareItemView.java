/*
 * Builds one chat row for a share message sent by the current user. The constructor inflates the
 * layout with no parent and caches its child views in public fields, so a list adapter can fill
 * them directly. reset blanks the row before reuse, so text, image and indicator state from an
 * earlier message do not carry over.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;

public class TviMyselfShareItemView {

	public View							view;
	
	public SmileTextView 		msgTxt;
	public SmileTextView		nameTxt;
	public ImageView				picImg;
	
	public ImageView 				iconView;
	public ImageView				resendView;
	public ProgressBar			sendingBar;
	
	public TviMyselfShareItemView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.item_chat_me_share, null);
		init();
	}
	
	private void init() {
		iconView = (ImageView)view.findViewById(R.id.chat_me_share_img_head);
		resendView = (ImageView)view.findViewById(R.id.chat_me_share_img_state_fail);
		sendingBar = (ProgressBar)view.findViewById(R.id.chat_me_share_pgb_state_sending);
		
		picImg = (ImageView)view.findViewById(R.id.talk_share_img_icon);
		msgTxt = (SmileTextView)view.findViewById(R.id.talk_share_txt_msg);
		nameTxt = (SmileTextView) view.findViewById(R.id.chat_me_share_name_text);
	}
	
	/**
	 * The picture falls back to the placeholder drawable, and the status indicators and name are
	 * hidden. A caller that needs any of them must make them visible again after reset.
	 */
	public void reset() {
		picImg.setImageResource(R.drawable.imageback);
		resendView.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);
		msgTxt.setText("");
		nameTxt.setVisibility(View.GONE);
		nameTxt.setText("");
	}
	
}
