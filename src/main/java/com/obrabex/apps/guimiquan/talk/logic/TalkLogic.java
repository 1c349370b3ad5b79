/*
 * Chat logic for a one-to-one conversation with _friend. Each resend hook forwards to the shared
 * GmqTalkClient instance, and each storage hook forwards to the shared TalkModel instance. Stored
 * TalkMsgItem records become list rows by matching the sender against the logged-on user, the
 * friend or the local manager id. Avatar taps open either the assistant page or a zone page.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.TalkUser;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class TalkLogic extends AbsTalkLogic{

	public TalkLogic(Activity activty, TalkUser logonUser, TalkUser friend, LinkedList<TalkListItem> tliList,
			Callback callback) {
		super(activty, logonUser, friend, tliList, callback);
	}

	@Override
	protected void retalkText(final String toUid, String msgId, String msg) {
		// Text, share and GIF resends pass the text before the message id, while picture and audio
		// resends pass the id first, so keep this argument order when editing.
		GmqTalkClient.instance().retalkText(toUid, msg, msgId);
		
	}
	@Override
	protected void retalkShare(final String toUid, String msgId, String msg) {
		GmqTalkClient.instance().retalkShare(toUid, msg, msgId);
		
	}
	@Override
	protected void retalkLocalPic(final String toUid, String msgId, File picFile) {
		GmqTalkClient.instance().retalkLocalPic(toUid, msgId, picFile);
	}

	@Override
	protected void retalkRemotePic(String toUid, String msgId, String picUrl) {
		GmqTalkClient.instance().retalkRemotePic(toUid, msgId, picUrl);
	}

	@Override
	protected void retalkLocalAudio(String toUid, String msgId,
			TalkAudioData audioData) {
		GmqTalkClient.instance().retalkLocalAudio(toUid, msgId, audioData);
	}

	@Override
	protected void retalkRemoteAudio(String toUid, String msgId,
			TalkAudioData audioData) {
		GmqTalkClient.instance().retalkRemoteAudio(toUid, msgId, audioData);
	}

	@Override
	protected void recordAudioPlayedToModel(String msgId, String url) {
		// Stores url against msgId through TalkModel's upload-success record.
		TalkModel.instance().recordUploadAudioSucc(msgId, url);
	}

	@Override
	protected void updateModelMsgState(String sessId, int sendState) {
		TalkModel.instance().updateMsgState(sessId, sendState);
	}

	@Override
	protected void clearModelMsg(String sessId) {
		TalkModel.instance().clearMsg(sessId);
	}

	@Override
	public List<TalkMsgItem> getMsgList(long createTime, int expectNum) {
		// History is always read for the current friend's uid, starting from createTime and asking
		// for expectNum items.
		return TalkModel.instance().getMsgList(_friend.uid, createTime, expectNum);
	}

	@Override
	protected TalkListItem createTliFromTmi(TalkMsgItem tmi) {
		TalkListItem tli = null;
		// The sender decides the row. The logged-on user's messages get 1 with their icon, and the
		// friend's messages get 0 with the friend's icon. Local manager messages use the icon-less
		// constructor, and any other sender leaves null.
		if(tmi.fromUid.equals(_logonUser.uid)) {
			tli = new TalkListItem(1, _logonUser.icon, tmi);
		}
		else if(tmi.fromUid.equals(_friend.uid)) {
			tli = new TalkListItem(0, _friend.icon, tmi);
		} else if (tmi.fromUid.equals(GmqConst.GMQ_LOCAL_MGR_ID)) {
			tli = new TalkListItem(tmi);
		}

		return tli;
	}
	
	@Override
	protected void retalkGif(final String toUid, final String msgID, String msg) {
		GmqTalkClient.instance().retalkGif(toUid, msg,msgID);		
	}

	@Override
	public void handleIconClicked(final String uid) {
		Intent intent = new Intent();
		// These two ids open the assistant page in place of a user's zone page.
		if (uid.equals(GmqConst.GMQ_ASSISTANT_ID) || uid.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
			intent.setClass(_activity, AssistantIndexActivity.class);
			intent.putExtra(AssistantIndexActivity.ASSISTANT_SOURCE_KEY, AssistantIndexActivity.ASSISTANT_SOURCE_FROM_CHAT);
			_activity.startActivity(intent);
		} else {
			// Any other uid opens that user's zone page, marked as coming from
			// FROM_ACTIVITY_SECRET.
			ActivityJump.startActivityToZoneMain(_activity, uid, ZoneMainActivity.FROM_ACTIVITY_SECRET, true);
		}
	}
}
