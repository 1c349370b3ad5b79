/*
 * Wraps a centered dialog that offers to invite friends to one group. The invite button opens the
 * add-friends screen for the group id given at construction and then closes the dialog, while
 * cancel just closes it. The dialog is built once in the constructor, so show and close only act
 * on that instance.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class GroupInviteFriendsDialog {
	
	private Activity activity;
	private Dialog dialog;
	private String groupId;

	public GroupInviteFriendsDialog(Activity activity , String groupId){
		this.activity = activity;
		this.groupId = groupId;
		init();
	}
	private void init(){
		View v = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_group_invite_friends, null);
		
		v.findViewById(R.id.dialog_group_invite_friend_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The add-friends screen is opened before the dialog is dismissed.
				ActivityJump.startAddFriendsActivity(activity, groupId, null, true, null);
				close();
			}
		});
		v.findViewById(R.id.dialog_group_invite_friend_cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		dialog = DialogFactory.createCenterDialog(this.activity, v, R.style.custom_dialog, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f, true);
	}
	
	public void show(){
		if(this.dialog != null){
			this.dialog.show();
		}
	}
	/**
	 * Dismisses only while the dialog is showing, so a repeated close, or a close before show,
	 * does nothing.
	 */
	public void close(){
		if(this.dialog != null && this.dialog.isShowing()){
			this.dialog.dismiss();
		}
	}
}
