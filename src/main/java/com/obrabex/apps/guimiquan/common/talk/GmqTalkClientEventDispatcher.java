/*
 * Fans out chat and upload events to three listener lists: general chat callbacks, picture-upload
 * callbacks and audio-upload callbacks. Each dispatch method calls every listener in its list, in
 * registration order, on the caller's thread. The chat and picture lists are created in the
 * constructor and changed only inside synchronized add and remove methods. The audio list is
 * created lazily on its first add and is never locked, so audio events dispatched before any audio
 * listener is added do nothing.
 */
package com.obrabex.apps.guimiquan.common.talk;

import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Package-private; GmqTalkClient is its only user here and forwards both registrations and events
 * to it.
 */
class GmqTalkClientEventDispatcher {

	private List<GmqTalkClient.Callback> _callbackList;
	private List<GmqTalkClient.UploadPicCallback> _uploadPicCallbackList;
	/**
	 * Null until the first addUploadAudioCallback, which is why every audio method checks it for
	 * null first.
	 */
	private List<GmqTalkClient.UPloadFileCallback> _uploadAudioCallbackList;
	
	public GmqTalkClientEventDispatcher() {
		_callbackList = new LinkedList<GmqTalkClient.Callback>();
		_uploadPicCallbackList = new LinkedList<GmqTalkClient.UploadPicCallback>();
	}
	
	/**
	 * A null callback is ignored. Duplicates are kept, so a listener added twice receives each
	 * event twice.
	 */
	public synchronized void addCallback(GmqTalkClient.Callback callback) {
		if (null == callback) {
			return;
		}
		_callbackList.add(callback);
	}
	
	public synchronized void removeCallback(GmqTalkClient.Callback callback) {
		if (null == callback) {
			return;
		}
		
		// Matches by identity (==), not equals, and removes only the first match, so a listener
		// added twice needs two removes.
		for (int i = 0; i < _callbackList.size(); i++) {
			if (_callbackList.get(i) == callback) {
				_callbackList.remove(i);
				return;
			}
		}
	}
	
	public synchronized void addUploadPicCallback(GmqTalkClient.UploadPicCallback uploadPicCallback) {
		if (null == uploadPicCallback) {
			return;
		}
		_uploadPicCallbackList.add(uploadPicCallback);
	}
	
	public synchronized void removeUploadPicCallback(GmqTalkClient.UploadPicCallback uploadPicCallback) {
		if (null == uploadPicCallback) {
			return;
		}
		
		for (int i = 0; i < _uploadPicCallbackList.size(); i++) {
			if (_uploadPicCallbackList.get(i) == uploadPicCallback) {
				_uploadPicCallbackList.remove(i);
				return;
			}
		}
	}
	
	/**
	 * Creates the ArrayList on first use; unlike the other add methods, it neither skips null nor
	 * holds the lock.
	 */
	public void addUploadAudioCallback(GmqTalkClient.UPloadFileCallback uploadFileCallBack){
		if(_uploadAudioCallbackList == null){
			_uploadAudioCallbackList = new ArrayList<GmqTalkClient.UPloadFileCallback>();
		}
		
		_uploadAudioCallbackList.add(uploadFileCallBack);
	}
	
	public void removeUploadAudioCallback(GmqTalkClient.UPloadFileCallback uploadFileCallback){
		if(_uploadAudioCallbackList == null)return ;
		for (int i = 0; i < _uploadAudioCallbackList.size(); i++) {
			if (_uploadAudioCallbackList.get(i) == uploadFileCallback) {
				_uploadAudioCallbackList.remove(i);
				return;
			}
		}
	}
	
	/**
	 * Returns at once if no audio listener has ever been added.
	 */
	public void dispatchAudioUploadSucc(String localPath, String remotePath) {
		if(_uploadAudioCallbackList == null)return ;
		for(int i = 0; i < _uploadAudioCallbackList.size(); i++){
			_uploadAudioCallbackList.get(i).onSucc(localPath, remotePath);
		}
	}
	
	public void dispatchAudioUploadProgress(String localPath, int percent) {
		if(_uploadAudioCallbackList == null)return ;
		for(int i = 0; i < _uploadAudioCallbackList.size(); i++){
			_uploadAudioCallbackList.get(i).onProgress(localPath, percent);
		}
	}
	
	public void dispatchAudioUploadFail(String localPath) {
		if(_uploadAudioCallbackList == null)return ;
		for(int i = 0; i < _uploadAudioCallbackList.size(); i++){
			_uploadAudioCallbackList.get(i).onFail(localPath);
		}
	}
	
	/**
	 * No null check is needed here because the constructor always creates the picture list.
	 */
	public void dispatchPicUploadSucc(String localPath, String remotePath) {
		for (int i = 0; i < _uploadPicCallbackList.size(); i++) {
			_uploadPicCallbackList.get(i).onSucc(localPath, remotePath);
		}
	}
	
	public void dispatchPicUploadProgress(String localPath, int percent) {
		for (int i = 0; i < _uploadPicCallbackList.size(); i++) {
			_uploadPicCallbackList.get(i).onProgress(localPath, percent);
		}
	}
	
	public void dispatchPicUploadFail(String localPath) {
		for (int i = 0; i < _uploadPicCallbackList.size(); i++) {
			_uploadPicCallbackList.get(i).onFail(localPath);
		}
	}
	
	/**
	 * Like every dispatch method, this is not synchronized; it reads the list size again on each
	 * pass and calls listeners in the order they were added.
	 */
	public void dispatchOnLogon() {
		for (int i = 0; i < _callbackList.size(); i++) {
			_callbackList.get(i).onLogon();
		}
	}
	
	public void dispatchOnStopped() {
		for (int i = 0; i < _callbackList.size(); i++) {
			_callbackList.get(i).onStopped();
		}
	}
	
	public void dispatchOnError(int reason) {
		for (int i = 0; i < _callbackList.size(); i++) {
			_callbackList.get(i).onError(reason);
		}
	}
	
	public void dispatchOnTalked(TalkMsgItem tmi) {
		for (int i = 0; i < _callbackList.size(); i++) {
			_callbackList.get(i).onTalked(tmi);
		}
	}
		
	public void dispatchOnTalkSucc(String msgId) {
		for (int i = 0; i < _callbackList.size(); i++) {
			_callbackList.get(i).onTalkSucc(msgId);
		}
	}
	
	public void dispatchOnRecvMsg(List<TalkMsgItem> tmi) {
		for (int i = 0; i < _callbackList.size(); i++) {
			_callbackList.get(i).onRecvMsg(tmi);
		}
	}
	
	public void dispatchOnGroupTalk(TalkMsgItem tmi) {
		for (int i = 0; i < _callbackList.size(); i++) {
			_callbackList.get(i).onGroupTalk(tmi);
		}
	}
	
	public void dispatchOnGroupTalkSucc(String msgId) {
		for (int i = 0; i < _callbackList.size(); i++) {
			_callbackList.get(i).onGroupTalkSucc(msgId);
		}
	}
	
	public void dispatchOnGroupRecvMsg(List<TalkMsgItem> tmi) {
		for (int i = 0; i < _callbackList.size(); i++) {
			_callbackList.get(i).onGroupRecvMsg(tmi);
		}
	}
}
