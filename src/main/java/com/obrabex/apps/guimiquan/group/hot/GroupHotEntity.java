/*
 * Value for one recommended group, built by GroupHotModel from a server item and read by the
 * adapter and by the activity's click handler.
 */
package com.obrabex.apps.guimiquan.group.hot;

import com.obrabex.apps.guimiquan.util.GmqUrlUtil;

public class GroupHotEntity {

	private String groupId = null;
	private String groupIcon = null;
	private String groupName = null;
	private String groupMember = null;
	/**
	 * The constructor always overwrites this default.
	 */
	private int hotLevel = 1;
	
	private GroupHotEntity(){};
	
	public GroupHotEntity(String groupId, String groupIcon, String groupName, String groupMember, int hotLevel) {
		this.groupId = groupId;
		// Stores the icon URL as rewritten by GmqUrlUtil.getSizeUrl with argument 2; the raw URL
		// is not kept.
		this.groupIcon = GmqUrlUtil.getSizeUrl(groupIcon, 2);
		this.groupName = groupName;
		this.groupMember = groupMember;
		this.hotLevel = hotLevel;
	}
	
	public String getGroupId() {
		return groupId;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupMember() {
		return groupMember;
	}

	public int getHotLevel() {
		return hotLevel;
	}
	
}
