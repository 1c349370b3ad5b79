/*
 * Inflates the layout for a received text message row and holds its parts in public fields for the
 * caller to fill. Construction only inflates and looks up views. reset, called separately, puts
 * the placeholder back on the head image, empties the message and name text, and hides the failure
 * icon, the progress bar and the name label.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.smile.SmileTextView;

public class TviFriendTextItemView {

    /**
     * Stored by the constructor before init, which needs it to get the LayoutInflater.
     */
    private Context _context;
    public View view = null;

    public SmileTextView msgText = null;
    public ImageView iconView = null;
    public ImageView resendView = null;
    public ProgressBar sendingBar = null;
    public SmileTextView nameTxt = null;

    public TviFriendTextItemView(Context context) {
        _context = context;
        init();
    }

    private void init() {
        view = LayoutInflater.from(_context).inflate(R.layout.item_chat_you_msg, null);
        	
        msgText = (SmileTextView) view.findViewById(R.id.chat_you_msg_content);
        iconView = (ImageView) view.findViewById(R.id.chat_you_msg_head);
        resendView = (ImageView)view.findViewById(R.id.chat_you_msg_state_fail);
        sendingBar = (ProgressBar)view.findViewById(R.id.chat_you_msg_state_sending);
        nameTxt = (SmileTextView)view.findViewById(R.id.chat_you_msg_name_text);
        
    }
    
    public void reset() {
        iconView.setImageResource(R.drawable.imageback);
        msgText.setText("");
        
        resendView.setVisibility(View.GONE);
        sendingBar.setVisibility(View.GONE);
        nameTxt.setVisibility(View.GONE);
        nameTxt.setText("");
    }

}
