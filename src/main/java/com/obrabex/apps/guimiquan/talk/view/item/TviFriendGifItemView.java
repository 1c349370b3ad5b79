/*
 * Inflates the layout for a received GIF message row and keeps its parts in public fields for the
 * caller to fill. reset, called by the constructor, puts the placeholder on the head image, hides
 * the failure icon, the progress bar and the name label, and empties the name. gifView is not
 * touched there, so its content must be set each time.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;

import pl.droidsonroids.gif.GifImageView;

public class TviFriendGifItemView {

    public View view = null;
    
    public ProgressBar sendingBar = null;
    public ImageView resendImg = null;
    public ImageView iconImg = null;    
    public SmileTextView nameTxt = null;
    public GifImageView gifView = null;
    
    public TviFriendGifItemView(Context context) {
        init(context);
    }
    
    private void init(Context context) {
        // No parent is passed, so view comes back unattached for the caller to place.
        view = LayoutInflater.from(context).inflate(R.layout.item_chat_you_gif, null);
        
        sendingBar = (ProgressBar)view.findViewById(R.id.chat_you_gif_state_sending);
        iconImg = (ImageView)view.findViewById(R.id.chat_you_gif_head);
        resendImg = (ImageView)view.findViewById(R.id.chat_you_gif_state_fail);        
        nameTxt = (SmileTextView)view.findViewById(R.id.chat_you_gif_name_text);
        gifView = (GifImageView) view.findViewById(R.id.chat_you_gif_view);
        
        reset();
    }
    
    public void reset() {
        iconImg.setImageResource(R.drawable.imageback);
        
        resendImg.setVisibility(View.GONE);
        sendingBar.setVisibility(View.GONE);
        nameTxt.setVisibility(View.GONE);
        nameTxt.setText("");
    }
    
}
