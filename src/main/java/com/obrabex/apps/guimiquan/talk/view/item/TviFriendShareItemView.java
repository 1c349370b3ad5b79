/*
 * Inflates the layout for a received shared-content row and exposes its parts as public fields.
 * The constructor inflates view before init, which looks every child up inside it, so that order
 * must stay. reset is not called at construction. When called, it restores placeholders on the
 * head and share images, hides the failure icon, the progress bar and the name label, and empties
 * both the message and the name text.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;

public class TviFriendShareItemView {

    public View view = null;
    
    public ImageView iconView = null;
    public ImageView picImg = null;
    public ImageView resendView = null;
    public ProgressBar sendingBar = null;
    public SmileTextView msgTxt = null;
    public SmileTextView nameTxt = null;
    
    public TviFriendShareItemView(Context context) {
        // Inflated with no parent, so the caller has to attach view.
        view = LayoutInflater.from(context).inflate(R.layout.item_chat_you_share, null);
        init();
    }
    
    private void init() {
        iconView = (ImageView) view.findViewById(R.id.chat_you_share_img_head);
        resendView = (ImageView)view.findViewById(R.id.chat_you_share_img_state_fail);
        sendingBar = (ProgressBar)view.findViewById(R.id.chat_you_share_pgb_state_sending);
        picImg = (ImageView) view.findViewById(R.id.talk_share_img_icon);
        msgTxt = (SmileTextView) view.findViewById(R.id.talk_share_txt_msg);
        nameTxt = (SmileTextView)view.findViewById(R.id.chat_you_share_name_text);
    }
    
    public void reset() {
        iconView.setImageResource(R.drawable.imageback);
        picImg.setImageResource(R.drawable.imageback);
        
        resendView.setVisibility(View.GONE);
        sendingBar.setVisibility(View.GONE);
        msgTxt.setText("");
        nameTxt.setVisibility(View.GONE);
        nameTxt.setText("");
    }
    
}
