/*
 * Inflates the layout for a sent audio message row and keeps its parts in public fields for the
 * caller. The constructor calls reset, which sets the placeholder head image, hides the failure
 * icon, the progress bar and the name label, and clears the name text. reset leaves timeTxt,
 * talkView and soundImg untouched, so they must be set whenever the row is filled.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;

public class TviMyselfAudioItemView {
    
    public View view = null;
    
    public TextView timeTxt = null;
    public ProgressBar sendingBar = null;
    public ImageView resendImg = null;
    public ImageView iconImg = null;
    
    public View talkView = null;
    public ImageView soundImg = null;
    public SmileTextView nameTxt = null;
    
    public TviMyselfAudioItemView(Context context) {
        init(context);
    }
    
    private void init(Context context) {
        // Inflated with no parent, so view stays unattached until the caller places it.
        view = LayoutInflater.from(context).inflate(R.layout.item_chat_me_audio, null);
        
        timeTxt = (TextView)view.findViewById(R.id.chat_me_audio_time);
        sendingBar = (ProgressBar)view.findViewById(R.id.chat_me_audio_state_sending);
        iconImg = (ImageView)view.findViewById(R.id.chat_me_audio_head);
        resendImg = (ImageView)view.findViewById(R.id.chat_me_audio_state_fail);
        talkView = view.findViewById(R.id.chat_me_audio_layout_talk);
        soundImg = (ImageView)view.findViewById(R.id.chat_me_audio_img_sound);
        nameTxt = (SmileTextView)view.findViewById(R.id.chat_me_audio_name_text);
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
