/*
 * Inflates one friend-request row and keeps direct references to its children, so the adapter can
 * fill and rebind a row without looking up views again. The adapter stores each instance as its
 * row view's tag and reuses it when the list recycles that view.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

public class MFRItemView {
    
    public View view;
    public ImageView icon;
    public TextView name;
    public TextView msg;
    public TextView accept;
    public RadioButton more;
    public Button ignoreBtn;
    public Button blackBtn;
    public Button reportBtn;
    public View dropView;
    public TextView stateTxt;
    public ImageView iconMark;
    
    public View voiceView;     
    public Button voiceBtn;
    public TextView voiceTxt;
    public ImageView voiceImg;
    
    private Context _context;
    
    public MFRItemView(Context context){
        _context = context;
        init();
    }
    
    private void init(){
        // Inflated with no parent, so it is not attached here; the adapter returns it from getView
        // and the list attaches it.
        view = LayoutInflater.from(_context).inflate(R.layout.item_message_friend_request, null);
        icon = (ImageView)view.findViewById(R.id.item_msg_friend_request_icon);
        name = (TextView)view.findViewById(R.id.item_msg_friend_request_name);
        msg = (TextView)view.findViewById(R.id.item_msg_friend_request_msg);
        accept = (TextView)view.findViewById(R.id.item_msg_friend_request_accept);
        // A RadioButton, so the adapter can show its checked state while the drop view is open.
        more = (RadioButton)view.findViewById(R.id.item_msg_friend_request_more);
        dropView = view.findViewById(R.id.item_msg_friend_request_action);
        ignoreBtn = (Button)view.findViewById(R.id.item_msg_friend_request_btn_ignore);
        blackBtn = (Button)view.findViewById(R.id.item_msg_friend_request_btn_addInBlacklist);
        reportBtn = (Button)view.findViewById(R.id.item_msg_friend_request_btn_report);
        stateTxt = (TextView)view.findViewById(R.id.item_msg_friend_request_txt_state);
        iconMark = (ImageView)view.findViewById(R.id.item_msg_friend_request_icon_mark);
        // The adapter shows either voiceView or msg, never both, depending on the request type.
        voiceView = view.findViewById(R.id.item_msg_friend_request_layout_voice);
        voiceBtn = (Button)view.findViewById(R.id.item_msg_friend_request_btn_voice);
        voiceTxt = (TextView)view.findViewById(R.id.item_msg_friend_request_txt_voice);
        // The adapter casts voiceImg's background to AnimationDrawable, so the layout must give it
        // one.
        voiceImg = (ImageView)view.findViewById(R.id.item_msg_friend_request_img_voice);
    }
}
