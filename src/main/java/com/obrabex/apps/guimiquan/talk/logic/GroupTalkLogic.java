/*
 * Handles a group conversation on top of the shared talk logic. Each resend, audio-played,
 * state-update, clear and history-load hook goes to the group variants of GmqTalkClient and
 * TalkModel, and history is queried with _friend.uid. createTliFromTmi turns stored messages into
 * list rows, looking up the sender's name and icon in the member list of the MineGroupEntity given
 * at construction. Rows keep the name and icon they were built with, so refreshMemberData must be
 * called after the member list changes for rows already in _tliList to pick up new values. Icon
 * taps open the assistant screen for the two assistant ids and a user's zone page for any other
 * id.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.group.info.GroupMember;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.TalkUser;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GroupTalkLogic extends AbsTalkLogic {
    
    /**
     * Group whose member list supplies sender names and icons; it is read on each lookup rather
     * than copied, so member changes show up in later calls.
     */
    private MineGroupEntity        _groupEntity;
    
    public GroupTalkLogic(Activity activty, TalkUser logonUser, TalkUser friend, MineGroupEntity groupEntity,
            LinkedList<TalkListItem> tliList, Callback callback) {
        super(activty, logonUser, friend, tliList, callback);
        
        _groupEntity        = groupEntity;
    }
    
    @Override
    protected void retalkText(String addGroupTalkUrl, String msgId, String receivedTxt) {
        GmqTalkClient.instance().retalkGroupText(addGroupTalkUrl, receivedTxt, msgId);
    }

    @Override
    protected void retalkShare(String addGroupTalkUrl, String msgId, String shareJson){
        GmqTalkClient.instance().retalkGroupShare(addGroupTalkUrl, shareJson, msgId);
    }


    @Override
    protected void retalkLocalPic(String addGroupTalkUrl, String msgId, File localPicFile) {
        GmqTalkClient.instance().retalkGroupLocalPic(addGroupTalkUrl,msgId,localPicFile);
    }
    @Override
    protected void retalkRemotePic(String addGroupTalkUrl, String msgId, String remotePicPath) {
        GmqTalkClient.instance().retalkGroupRemotePic(addGroupTalkUrl,msgId,remotePicPath);
    }

    
    @Override
    protected void retalkLocalAudio(String addGroupTalkUrl, String msgId, TalkAudioData talkAudioData) {
        GmqTalkClient.instance().retalkGroupLocalAudio(addGroupTalkUrl, msgId, talkAudioData);
    }

    @Override
    protected void retalkRemoteAudio(String addGroupTalkUrl, String msgId, TalkAudioData talkAudioData) {
        GmqTalkClient.instance().retalkGroupRemoteAudio(addGroupTalkUrl, msgId, talkAudioData);
    }
    
    
    @Override
    protected void recordAudioPlayedToModel(String msgId, String played) {
        TalkModel.instance().recordUploadGroupAudioSucc(msgId, played);
    }

    @Override
    protected void updateModelMsgState(String msgId, int msgState) {
        TalkModel.instance().updateGroupMsgState(msgId, msgState);
    }

    @Override
    protected void clearModelMsg(String uid) {
        TalkModel.instance().clearGroupMsg(uid);
    }

    @Override
    public List<TalkMsgItem> getMsgList(long beforeTime, int limit) {
        // beforeTime and limit pass straight through to the model's group query, keyed by
        // _friend.uid.
        List<TalkMsgItem> msgList = TalkModel.instance().getGroupMsgList(_friend.uid, beforeTime, limit);
        return msgList;
    }
    
    @Override
    protected TalkListItem createTliFromTmi(TalkMsgItem item) {

    	// ret stays null when no branch matches, e.g. a message neither from the logon user nor
    	// addressed to this conversation, so callers receive null for it.
    	TalkListItem ret = null;
    	String icon = "";
    	String name = "";
    	
    	// Type 8 is tested before any sender check, so such messages get the plain row with no
    	// name or icon whoever sent them.
    	if (item.msgType == 8) {
    	    
    	    ret = new TalkListItem(item);
    	} else if (item.fromUid.equals(GmqConst.GMQ_LOCAL_MGR_ID)) {
    	    // Messages from GMQ_LOCAL_MGR_ID also get the plain row without sender details.
    	    ret = new TalkListItem(item);
    	} else if (item.fromUid.equals(_logonUser.uid)) {
    		// Type 1 marks the logon user's own message; refreshMemberData rewrites only type 0
    		// rows, so these keep the name chosen here.
    		int type = 1;
    		icon = _logonUser.icon;
    		name = _logonUser.name;
    		
    		// When the logon profile has no name (null or empty), the member entry with the same
    		// id supplies one; if no entry is found, the row keeps the logon name as is.
    		if(null == name || name.length() <= 0) {
    		    GroupMember groupMember = getMemberUser(item.fromUid);
    		    if(null != groupMember) {
    		        name = groupMember.getName();
    		    }
    		}
    		
    		ret = new TalkListItem(type, icon, name, item);
    	} else if (item.toUid.equals(_friend.uid)){
    		// Type 0 marks another member's message; a sender missing from the member list gets
    		// empty name and icon, which refreshMemberData can later fill in.
    		int type = 0;
			GroupMember groupMember = getMemberUser(item.fromUid);
			if(null != groupMember) {
			    name = groupMember.getName();
			    icon = groupMember.getIcon();
			}
    		
    		ret = new TalkListItem(type, icon, name, item);
    	}
    	
    	return ret;
    }
    
    /**
     * Linear scan returning the first member whose id equals uid, or null if none does.
     */
    private GroupMember getMemberUser(String uid) {
        
        List<GroupMember> list = _groupEntity.getGroupInfo().getGroupMembers();
        
        GroupMember member = null;
        for(int i = 0; i < list.size(); ++ i) {
            member = list.get(i);
            if(member.getId().equals(uid)) {
                return member;
            }
        }
        
        return null;
    }

    
    public void refreshMemberData() {
        
        // An id-to-member map lets each row be matched with one lookup instead of scanning the
        // member list per row; on duplicate ids the later member wins.
        HashMap<String, GroupMember> memberMap = new HashMap<String, GroupMember>();
        List<GroupMember> members = _groupEntity.getGroupInfo().getGroupMembers();
        for(int i = 0; i < members.size(); ++i) {
            GroupMember member = members.get(i);
            memberMap.put(member.getId(), member);
        }
        
        // Rows are changed under _tliListLock, the same lock that guards the shared row list
        // elsewhere.
        synchronized(_tliListLock) {
            for(int i = 0; i < _tliList.size(); ++ i) {
                TalkListItem tli = _tliList.get(i);
                if(tli.type == 0) {
                    GroupMember member = memberMap.get(tli.tmi.fromUid);
                    // Rows whose sender is no longer a member keep their previous name and icon.
                    if(null != member) {
                        tli.name = member.getName();
                        tli.icon = member.getIcon();
                    }
                }
            }
        }
    }

	@Override
	protected void retalkGif(String addGroupTalkUrl, String msgId,
			String receivedJson) {
		GmqTalkClient.instance().retalkGroupGif(addGroupTalkUrl, receivedJson, msgId);		
	}
	
    @Override
    public void handleIconClicked(String uid){
        Intent intent = new Intent();
        // The two assistant ids open AssistantIndexActivity and return early; any other uid goes
        // to the zone page with the fixed arguments 0 and false.
        if(uid.equals(GmqConst.GMQ_ASSISTANT_ID) || uid.equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
            intent.setClass(_activity, AssistantIndexActivity.class);
            _activity.startActivity(intent);
            return;
        }
        ActivityJump.startActivityToZoneMain(_activity, uid, 0, false);
    }
}
