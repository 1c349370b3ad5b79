/*
 * Shows a group's members as a grid of head images, with an invite button added as the first cell.
 * The invite cell appears only when the viewer is in the group (getIsIn() == 1) and the group is
 * not full (getIsFull() == 0). In that case every member cell moves one position later. getCount,
 * getItem and getView all test this same condition, so they stay in step. Tapping a member opens
 * that member's zone page. Tapping the invite cell opens the add-friends screen with the current
 * member ids.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoGridViewAdapter extends BaseAdapter{
	
	private Activity activity;
	private GroupInfo groupInfo;
	private GroupInfoLogic logic;
	private List<GroupMember> groupMembers = null;

	public GroupInfoGridViewAdapter(Activity activity ,GroupInfo groupInfo){
		
		this.activity = activity;
		
		this.logic = new GroupInfoLogic(activity);		
		setGroupInfo(groupInfo);
		
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
		groupMembers = groupInfo.getGroupMembers();
	}
	
	@Override
	public int getCount() {
		
		// When members are null the count is 0. With 5 members, joined and not full, the count is
		// 6, because the invite cell is added. Otherwise the count equals the member count.
		return groupMembers == null ? 0 : groupInfo.getIsIn() == 1 && groupInfo.getIsFull() == 0 ? groupMembers.size() + 1 : groupMembers.size();
	}

	@Override
	public GroupMember getItem(int position) {
		
		// With the invite cell present, position 3 maps to member index 2. getView never sends
		// position 0 here in that case, so index -1 is not reached from there.
		return groupInfo.getIsIn() == 1 && groupInfo.getIsFull() == 0 ? groupMembers.get(position -1 ) : groupMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new ImageView is built on every call and convertView is ignored.
		// AbsListView.LayoutParams(80, 80) sets the size in pixels, not dp.
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundResource(R.drawable.headback);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(80, 80);
		imageView.setLayoutParams(params);
		if(position == 0 && groupInfo.getIsIn() == 1 && groupInfo.getIsFull() == 0){
			//绑定邀请事件
			setInviteView(imageView);
		} else {
			//显示成员的头像
			setIconView(position, imageView);
		}
		return imageView;
	}
	
	private void setIconView(int position,ImageView imageView){
		final GroupMember groupMember = getItem(position);
		logic.setHeadIcon(imageView, groupMember.getIcon());
		//绑定查看成员主页事件
		imageView.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				
				// Someone outside the group may open only the owner's page. Every other member
				// shows a tip instead.
				if(groupInfo.getIsIn() != 1 && !groupMember.getId().equals(groupInfo.getOwnId()) ){
					Tip.show(activity, "需入群后才可查看成员主页哦~");
					return;
				}
				
				//计算成员类型（普通成员还是群主）
				if(groupMember.getId().equals(groupInfo.getOwnId())){
					MtaNewCfg.count(activity, "v210_group_master");
				}else{
					//计算查看成员主页
					MtaNewCfg.count(activity, "v210_group_member_list");
				}
				ActivityJump.startActivityToZoneMain(activity, groupMember.getId(), 0,false);
			}
		});
	}
	
	private void setInviteView(ImageView imageView){
		// Clears the headback background set in getView, so the invite image is drawn without the
		// member frame.
		imageView.setBackgroundDrawable(null);
		imageView.setImageResource(R.drawable.group_info_btn_invite);
		imageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(groupInfo.getIsVisible() == 1) {					
					invite();
				}else{
					Tip.show(activity, "群主设置了对外不显示，不可邀请蜜友哦~");
				}
			}
		});
		
	}
	
	/**
	 * 邀请新成员
	 */
	private void invite(){
		// Passes the ids of all loaded members and an owner flag, which is true only when
		// getIsOwned() == 1.
		boolean isOwner = true;
		ArrayList<String> groupMemberIds = new ArrayList<String>();
		for(GroupMember member : groupMembers)
			groupMemberIds.add(member.getId());
		if(groupInfo.getIsOwned()!=1){
			isOwner = false;
		}
		ActivityJump.startAddFriendsActivity(activity, groupInfo.getGroupId(), groupInfo.getIconUrl(),isOwner,groupMemberIds);
	}
	
}
