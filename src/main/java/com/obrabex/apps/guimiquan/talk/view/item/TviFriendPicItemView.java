/*
 * Inflates the layout for a received picture message row and holds its parts in public fields for
 * the caller. The constructor only inflates and looks up views. reset is a separate call that
 * restores the placeholder on both the head and picture images, hides the failure icon, the
 * progress bar and the name label, and empties the name.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;

public class TviFriendPicItemView {
	/**
	 * Stored by the constructor before init runs, because init inflates through it.
	 */
	private Context _context;
	
    public View view = null;
    
    public ImageView iconView = null;
    public ImageView picView = null;
    public ImageView resendView = null;
    public ProgressBar sendingBar = null;    
    public SmileTextView nameTxt = null;
    
    public TviFriendPicItemView(Context context) {
    	_context = context;
        init();
    }
    
    private void init() {
        view = LayoutInflater.from(_context).inflate(R.layout.item_chat_you_pic, null);
        	
        iconView = (ImageView) view.findViewById(R.id.chat_you_pic_head);
        picView = (ImageView) view.findViewById(R.id.chat_you_pic_content);
        resendView = (ImageView)view.findViewById(R.id.chat_you_pic_state_fail);
        sendingBar = (ProgressBar)view.findViewById(R.id.chat_you_pic_state_sending_bar);
        nameTxt = (SmileTextView)view.findViewById(R.id.chat_you_pic_name_text);
    }
    public void reset() {
        iconView.setImageResource(R.drawable.imageback);
        picView.setImageResource(R.drawable.imageback);
        
        resendView.setVisibility(View.GONE);
        sendingBar.setVisibility(View.GONE);
        nameTxt.setVisibility(View.GONE);
        nameTxt.setText("");
    }
}
