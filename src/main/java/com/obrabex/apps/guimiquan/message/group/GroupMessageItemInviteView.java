/*
 * Shows an invite to join a group, adding Accept and Ignore buttons to the base header until the
 * invite is accepted, then swapping them for an accepted label. Taps go through the base handler
 * first. They then record an analytics count and forward the row position and message to the
 * callback.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimishuo.R;

public class GroupMessageItemInviteView extends GroupMessageItemBaseView {
    
    private TextView acceptedTxt;
    private RelativeLayout actionLayout;
    
    public GroupMessageItemInviteView(Activity activity, View view,GroupMessageCallBack callBack) {
        super(activity, view,callBack);
        // Runs after the base constructor has bound the header widgets, and adds the
        // invite-specific ones.
        initView();
    }
    
    private void initView(){
        acceptedTxt = (TextView) view.findViewById(R.id.item_group_msg_invite_txt_accepted);
        actionLayout = (RelativeLayout) view.findViewById(R.id.item_group_msg_invite_layout_accept);
        TextView ignoreTxt = (TextView) view.findViewById(R.id.item_group_msg_invite_txt_ignore);
        ignoreTxt.setOnClickListener(this);
        TextView acceptTxt = (TextView) view.findViewById(R.id.item_group_msg_invite_txt_accept);
        acceptTxt.setOnClickListener(this);
    }
    
    private void showActionLayout(){
        actionLayout.setVisibility(View.VISIBLE);
        acceptedTxt.setVisibility(View.GONE);
    }
    
    private void hideActionLayout(){
        actionLayout.setVisibility(View.GONE);
        acceptedTxt.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void setData(int position, GroupMessage gm) {
        super.setData(position, gm);
        // Only the value 1 counts as accepted; any other value shows the buttons again, which a
        // reused row needs.
        if(gm.hadAccepted == 1){
            hideActionLayout();
        } else {
            showActionLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler covers the avatar and group name ids; the ids below never match there,
        // so each tap runs one branch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_group_msg_invite_txt_ignore:
                MtaNewCfg.count(activity, "v210_group_news_inviteIgnore");
                if(callBack != null){
                    callBack.onIgnore(position, groupMessage);
                }
                break;
            case R.id.item_group_msg_invite_txt_accept:
                MtaNewCfg.count(activity, "v210_group_news_inviteAccept");
                if(callBack != null){
                    callBack.onAcceptInvite(position, groupMessage);
                }
                break;
            default:
                break;
        }
    }

}
