/*
 * Fetches a group's member list from the server and turns the response into GroupMember objects.
 * getGroupMember only starts the request; the caller's callback receives the JSON and hands it to
 * parseGroupMember.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberModel {

	private Activity activity;
	
	public GroupMemberModel(Activity activity) {
		this.activity = activity;
	}
	
	public void getGroupMember(String groupId, HttpRequestHelper.Callback callback){
		
		String GROUP_MEMBER_LIST = ServerCfg.HOST + "/mobi/v6/group/group_member_list.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", new LoginBusiness(activity).getAccount().getAuth());
		params.put("pauth", new LoginBusiness(activity).getAccount().getPauth());
		params.put("groupId", groupId);
		HttpRequestHelper helper = new HttpRequestHelper(activity, callback);
		helper.startGetting(GROUP_MEMBER_LIST, params);
	}
	
	/**
	 * Builds the list with the owner from data.master at index 0, followed by each entry of
	 * data.commonList in order, and the adapter labels rows by this order. A missing data or
	 * master object throws JSONException, while a missing or empty commonList yields a one-element
	 * list.
	 */
	public ArrayList<GroupMember> parseGroupMember(JSONObject json) throws JSONException{
		
		ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();
		JSONObject jsonObject = json.getJSONObject("data");
		JSONObject masterJson = jsonObject.getJSONObject("master");
		groupMembers.add(parserGroupMemberItem(masterJson));
		JSONArray memberJsonArray = jsonObject.optJSONArray("commonList");
		if (memberJsonArray != null && memberJsonArray.length() > 0) {
		    int len = memberJsonArray.length();
		    for (int i = 0; i < len; i++) {
	            groupMembers.add(parserGroupMemberItem(memberJsonArray.getJSONObject(i)));
	        }
		}
		return groupMembers;
	}
	
	/**
	 * Every field is read with a required getter, so a member object that lacks any of these keys
	 * makes the whole parse throw. lastActiveTime is stored as received, and the adapter treats it
	 * as seconds.
	 */
	private GroupMember parserGroupMemberItem(JSONObject json) throws JSONException {
	    
	    GroupMember groupMember = new GroupMember();
	    groupMember.setId(json.getString("id"));
	    groupMember.setIcon(json.getString("icon"));
	    groupMember.setAge(json.getInt("age"));
	    groupMember.setName(json.getString("name"));
	    groupMember.setKeyWord(json.getString("about"));
	    groupMember.setLocation(json.getString("addr"));
	    groupMember.setTime(json.getLong("lastActiveTime"));
	    
	    return groupMember;
	}
}
