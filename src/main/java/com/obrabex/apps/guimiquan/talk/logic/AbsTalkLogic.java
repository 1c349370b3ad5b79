/*
 * Keeps the in-memory list of chat rows for one conversation between the logged-on user and a
 * friend, and drives message state changes and resends on it. Subclasses supply storage and
 * sending through the abstract methods, while this class inserts time separators as messages are
 * added at either end. Every edit of the list holds _tliListLock, because a Timer thread scans the
 * same list. The timer starts in the constructor, moves the user's own stale messages on by
 * timeout every 8 seconds and notifies the callback on the UI thread; cleanUp stops it.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.app.Activity;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.TalkUser;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsTalkLogic {

	private static final String LOG_TAG = AbsTalkLogic.class.getSimpleName();
	
	protected Activity _activity;
	protected TalkUser _logonUser;
	protected TalkUser _friend;
	
	/**
	 * Shared with the caller that passed it in; rows run oldest first from head to tail.
	 */
	protected LinkedList<TalkListItem> _tliList;
	//线程安全
	protected Object _tliListLock = new Object();
	//列表中两个相邻消息记录超过5分钟时，中间增加一个记录显示时间
	private static final int ADD_TIME_ITEM_INTERVAL = 300 * 1000;
	
	/**
	 * Period of the timeout scan in milliseconds, passed to Timer.schedule: 8 * 1000 = 8 seconds.
	 */
	private static final int CHECK_MSG_INTERVAL = 8 * 1000;
	/**
	 * An own message whose sendTime is more than 15 seconds old is handed to
	 * updateMsgStateByTimeout, unless its state is 0 or 3.
	 */
	private static final int MSG_TIME_OUT_INTERVAL = 15 * 1000;
	private Timer _msgTimer = null;
	private TimerTask _msgTimerTask = null;
	
	private Callback _callback;

	/**
	 * The timer's first run has delay 0, so _activity and _callback are used on the timer thread
	 * right after construction.
	 */
	public AbsTalkLogic(Activity activty, TalkUser logonUser,
			TalkUser friend, LinkedList<TalkListItem> tliList, Callback callback) {
		_activity = activty;
		_logonUser = logonUser;
		_friend = friend;
		_tliList = tliList;
		_callback = callback;
		
		initMsgTimer();
		clearUnreadCount();
	}

	public void clearUnreadCount() {
		TalkModel.instance().clearUnreadCount(_friend.uid);
	}
	
	/**
	 * Moves a timed-out message to its next state by msgType, in memory and in the model through
	 * updateModelMsgState: types 0, 4 and 2 go from state 2 to 1, type 1 goes from 3 to 4 or from
	 * 2 to 1, and any other type is set to 1 whatever its state.
	 */
	private void updateMsgStateByTimeout(TalkListItem tli) {
		if (tli.tmi.msgType == 0 
				&& 2 == tli.tmi.msgState) {
			tli.tmi.msgState = 1;
			updateModelMsgState(tli.tmi.msgId, 1);
		}
		else if (1 == tli.tmi.msgType) {
			if (3 == tli.tmi.msgState) {
				tli.tmi.msgState = 4;
				updateModelMsgState(tli.tmi.msgId, 4);
			}
			else if (2 == tli.tmi.msgState) {
				tli.tmi.msgState = 1;
				updateModelMsgState(tli.tmi.msgId, 1);
			}
		}
		else if (4 == tli.tmi.msgType 
				&& 2 == tli.tmi.msgState) {
			tli.tmi.msgState = 1;
			updateModelMsgState(tli.tmi.msgId, 1);
		}
		else if (2 == tli.tmi.msgType) {
			if (2 == tli.tmi.msgState) {
				tli.tmi.msgState = 1;
				updateModelMsgState(tli.tmi.msgId, 1);
			}
		}
		else {
			tli.tmi.msgState = 1;
			updateModelMsgState(tli.tmi.msgId, 1);
		}
	}
	
	private void initMsgTimer() {
		_msgTimer = new Timer();
		_msgTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				SwitchLogger.d(LOG_TAG, "check send msg time out, now=" + now / 1000 + " seconds" + 
						"---------------");
				// Holds the lock for the whole scan so concurrent adds and deletes cannot shift
				// indices mid-loop.
				synchronized(_tliListLock) {
					for (int i = 0; i < _tliList.size(); i++) {
						TalkListItem tli = _tliList.get(i);
						if (TalkListItem.TYPE_MYSELF == tli.type) {
							// Example: a message sent at 100000 ms and checked at 116000 ms is
							// 16000 ms old, over 15000, so it is passed on.
							if (0 != tli.tmi.msgState
									&& now - tli.tmi.sendTime > MSG_TIME_OUT_INTERVAL
									&& 3 != tli.tmi.msgState) {
								updateMsgStateByTimeout(tli);
							}
						}
					}
				}
				
				// Runs after the lock is released, on every tick whether or not any state changed.
				_activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						_callback.onCheckMsgDone();
					}
				});
			}
		};
		// First run immediately, then every CHECK_MSG_INTERVAL ms on the Timer's own thread.
		_msgTimer.schedule(_msgTimerTask, 0, CHECK_MSG_INTERVAL);
	}
	
	//将聊天记录添加到链表头部
	public void addToTliListHead(List <TalkMsgItem> tmiList) {
		// preTli is the row last placed at the head; each incoming item is pushed above it, so the
		// oldest fetched message ends up on top.
		synchronized(_tliListLock) {
			//注意：由于list是从新到旧来的，list的头部代表是新的消息；但是界面的listview是从上往下刷新的，因此
			//更老的消息需要放在listview的顶部，因此是往_tliList加数据
			TalkListItem preTli = null;
			if (_tliList.size() > 0) {
				preTli = _tliList.get(0);
			}
			for (int i = 0; i < tmiList.size(); i++) {
				TalkMsgItem tmi = tmiList.get(i);
				
				//发言id为特殊值的消息不计算时间差，改用其后一条消息比较时间
				TalkMsgItem tepTmi = tmi;
				// For a message from GMQ_LOCAL_MGR_ID, the gap is measured with the next, older
				// item's sendTime instead, when there is one.
				if (GmqConst.GMQ_LOCAL_MGR_ID.equals(tepTmi.fromUid) && i + 1 < tmiList.size()) {
					tepTmi = tmiList.get(i + 1);
				}
				
				//若两个记录时间相距太长，则插入一个时间显示
				if (null != preTli 
						&& TalkListItem.TYPE_TIME != preTli.type
						&& Math.abs(preTli.tmi.sendTime - tepTmi.sendTime) > ADD_TIME_ITEM_INTERVAL
						&& !GmqConst.GMQ_LOCAL_MGR_ID.equals(preTli.tmi.fromUid)) {
					// The separator takes preTli's time, so it labels the newer message just below
					// it; none follows a time row or a GMQ_LOCAL_MGR_ID message. Example: head at
					// 10:00, input 9:58 then 9:40: 9:58 is 2 minutes away and gets none, 9:40 is
					// 18 minutes from 9:58, so a 9:58 time row goes in before 9:40 is pushed.
					_tliList.addFirst(new TalkListItem(preTli.tmi.sendTime));
				}
				
				// A null from createTliFromTmi drops the item, and preTli stays on the last row
				// added.
				TalkListItem tli = createTliFromTmi(tmi);
				if (null != tli) {
					_tliList.addFirst(tli);
					preTli = tli;
				}
			}
			
			//在聊天记录顶部增加一个时间点，显示聊天记录拉取范围
			if (null != preTli && TalkListItem.TYPE_TIME != preTli.type) {
				// Continuing the example, a 9:40 time row goes on top, so the list reads: 9:40
				// row, 9:40, 9:58 row, 9:58, 10:00.
				_tliList.addFirst(new TalkListItem(preTli.tmi.sendTime));
			}
		}
	}
	
	/**
	 * Searches from the tail, where the newest rows are, and changes only the first own message
	 * with that msgId. States 2 and 3 also restart its sendTime, so the timeout scan counts 15
	 * seconds from now; the model is not updated here.
	 */
	public void updateMsgState(String msgId, int msgState) {
		synchronized (_tliListLock) {
			for (int i = _tliList.size() - 1; i >= 0; i--) {
				TalkListItem tli = _tliList.get(i);
				if (TalkListItem.TYPE_MYSELF != tli.type
						|| !msgId.equals(tli.tmi.msgId)) {
					continue;
				}
				
				tli.tmi.msgState = msgState;
				if (2 == msgState || 3 == msgState) {
					tli.tmi.sendTime = System.currentTimeMillis();
				}
				break;
			}
		}
	}
	
	/**
	 * Like updateMsgState but also replaces the message body, and only state 2 resets sendTime.
	 */
	public void updateMsg(String msgId, String msg, int msgState) {
		synchronized (_tliListLock) {
			for (int i = _tliList.size() - 1; i >= 0; i--) {
				TalkListItem tli = _tliList.get(i);
				if (TalkListItem.TYPE_MYSELF != tli.type
						|| !msgId.equals(tli.tmi.msgId)) {
					continue;
				}
				
				tli.tmi.msg = msg;
				tli.tmi.msgState = msgState;
				if (2 == msgState) {
					tli.tmi.sendTime = System.currentTimeMillis();
				}
				break;
			}
		}
	}
	
	//将聊天记录添加到链表尾部
	public void addToTliListTail(TalkMsgItem tmi) {
		synchronized(_tliListLock) {
			// An empty list always gets a time row first.
			if (_tliList.size() <= 0) {
				_tliList.add(new TalkListItem(tmi.sendTime));
			}
			else {
				TalkListItem elderTli = _tliList.get(_tliList.size() - 1);
				
				// If the last row's message is from GMQ_LOCAL_MGR_ID, the gap is measured against
				// the row before it, and no separator is added when that row is a time or tip row.
				TalkListItem tempTli = elderTli;
				//如果当前最后一条消息是特殊消息，则查看其前一条信息（若有）
				if (GmqConst.GMQ_LOCAL_MGR_ID.equals(elderTli.tmi.fromUid)
						&& _tliList.size() - 2 >= 0) {
					tempTli = _tliList.get(_tliList.size() - 2);
					if (tempTli.type == TalkListItem.TYPE_TIME
							|| tempTli.type == TalkListItem.TYPE_TIP) {
						tempTli = null;
					}
				}
				
				//若两个记录时间相距太长，则插入一个时间显示
				if (null != tempTli 
						&& Math.abs(tmi.sendTime - tempTli.tmi.sendTime) > ADD_TIME_ITEM_INTERVAL
						&& !GmqConst.GMQ_LOCAL_MGR_ID.equals(tmi.fromUid)) {
					// Example: last message at 10:00 and new one at 10:06 are 6 minutes apart,
					// over the 5-minute limit, so a 10:06 time row goes in before it; new
					// GMQ_LOCAL_MGR_ID messages never get one.
					_tliList.add(new TalkListItem(tmi.sendTime));
				}
			}
			
			SwitchLogger.d(LOG_TAG, "add msg to tail, _logonUser.uid=" + _logonUser.uid
					+ ",tmi.fromUid=" + tmi.fromUid
					+ ",msgType=" + tmi.msgType
					+ ",msgState=" + tmi.msgState
					);
			
			// As at the head, a null from createTliFromTmi drops the message, though a time row
			// just added stays.
			TalkListItem tli = createTliFromTmi(tmi);
			if (null != tli) {
				_tliList.add(tli);
			}
		}
	}
	
	/**
	 * Clears stored messages through the subclass first, then the list; onClearMsgDone runs on the
	 * calling thread while the lock is still held.
	 */
	public void clearMsg() {
		clearModelMsg(_friend.uid);
		synchronized(_tliListLock) {
			_tliList.clear();
			_callback.onClearMsgDone();
		}
	}
	
	/**
	 * Only friend and own message rows are matched, and only the first with msgId is removed.
	 */
	public void deleteMsg(String msgId) {
		synchronized(_tliListLock) {
			for (int i = 0; i < _tliList.size(); i++) {
				TalkListItem tli = _tliList.get(i);
				if (TalkListItem.TYPE_FRIEND == tli.type 
						|| TalkListItem.TYPE_MYSELF == tli.type) {
					if (!tli.tmi.msgId.equals(msgId)) {
						continue;
					}
					_tliList.remove(i);
					
					//移除了一条消息记录后，若前一条是时间记录点且后一条不存在或也是时间记录点，则清除前一个时间记录点
					if (i > 0) {
						TalkListItem preTli = _tliList.get(i - 1);
						TalkListItem nextTli = null;
						if (_tliList.size() > i) {
							nextTli = _tliList.get(i);
						}
						if (preTli.type == TalkListItem.TYPE_TIME
								&& (null == nextTli || nextTli.type == TalkListItem.TYPE_TIME)) {
							_tliList.remove(i - 1);
						}
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Marks an audio message played by rewriting its body through TalkAudioData and passes the new
	 * body to the subclass for storage.
	 */
	public void handleAudioPlay(TalkListItem tli) {
		TalkAudioData talkAudioData = TalkAudioData.create(tli.tmi.msg);
		talkAudioData.setPlayed();
		tli.tmi.msg = talkAudioData.getMsg();
		recordAudioPlayedToModel(tli.tmi.msgId, talkAudioData.getMsg());
	}
	
	public void handleResendClicked(TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" 
				+ tli.tmi.msg + ",msgType=" + tli.tmi.msgType);

		// Types without a case do nothing; each handled type asks for confirmation in a dialog
		// before resending.
		switch (tli.tmi.msgType) {
		case 1:
			handlePicResendClicked(tli);
			break;

		case 0:
			handleTextResendClicked(tli);
			break;
			
		case 2:
			handleAudioResendClicked(tli);
			break;
			
		case 9:
			handleGifResendClicked(tli);
			break;
		case 4:
			handlerShareResendClicked(tli);
			break;
		}
	}

	private void handleGifResendClicked(final TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" 
				+ tli.tmi.msg);
		// On confirm the row goes to state 2 before retalkGif, and onResent fires even when
		// offline; the network tip is only informational and both paths return true.
		new GmqAlertDialog(_activity, "确定重发该消息？", "确定", "取消", new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				updateMsgState(tli.tmi.msgId, 2);
				retalkGif(tli.tmi.toUid, tli.tmi.msgId, tli.tmi.msg);
				
				_callback.onResent(tli);
				
				if (!NetUtil.isConnected(_activity)) {
					Tip.show(_activity, R.string.network_not_connected);
					return true;
				}
				
				return true;
			}
			
			@Override
			public void onCancel() {
			}
		}).show();
	
	}

	private void handleAudioResendClicked(final TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" 
				+ tli.tmi.msg);
		// Branches on the current state: 4 needs the local file at the recorded path and moves to
		// 3 before retalkLocalAudio, 1 moves to 2 before retalkRemoteAudio, and other states send
		// nothing yet still show the network tip and call onResent.
		new GmqAlertDialog(_activity, "确定重发该语音？", "确定", "取消", new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				TalkAudioData talkAudioData = TalkAudioData.create(tli.tmi.msg);
				// A null from TalkAudioData.create stops the resend before any state change.
				if (null == talkAudioData) {
					SwitchLogger.e(LOG_TAG, "resend audio fail,talkaudiodata null");
					Tip.show(_activity, "发送失败");
					return true;
				}
				
				if (4 == tli.tmi.msgState) {
					File picFile = new File(talkAudioData.getPath());
					if (!picFile.exists()) {
						Tip.show(_activity, R.string.talk_audio_tips_audio_deleted);
						return true;
					}
					
					// Set before sending, so the timeout scan, which skips state 3, leaves this
					// row alone while it is resent.
					updateMsgState(tli.tmi.msgId, 3);
					retalkLocalAudio(tli.tmi.toUid, tli.tmi.msgId, talkAudioData);
				}
				else if (1 == tli.tmi.msgState){
					updateMsgState(tli.tmi.msgId, 2);
					retalkRemoteAudio(tli.tmi.toUid, tli.tmi.msgId, talkAudioData);
				}
			
				if (!NetUtil.isConnected(_activity)) {
					Tip.show(_activity, R.string.network_not_connected);
				}
				
				_callback.onResent(tli);
				
				return true;
			}
			
			@Override
			public void onCancel() {
			}
		}).show();
	}

	private void handlerShareResendClicked(final TalkListItem tli){
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg="
				+ tli.tmi.msg);
		// Same flow as the text and gif resends, calling retalkShare.
		new GmqAlertDialog(_activity, "确定重发该分享？", "确定", "取消", new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				updateMsgState(tli.tmi.msgId, 2);
				retalkShare(tli.tmi.toUid, tli.tmi.msgId, tli.tmi.msg);
				
				_callback.onResent(tli);
				
				if (!NetUtil.isConnected(_activity)) {
					Tip.show(_activity, R.string.network_not_connected);
					return true;
				}
				
				return true;
			}
			
			@Override
			public void onCancel() {
			}
		}).show();


	}
	
	public void handlePicResendClicked(final TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" 
				+ tli.tmi.msg);
		// Mirrors the audio flow, except the local file path is the message body itself.
		new GmqAlertDialog(_activity, "确定重发该图片？", "确定", "取消", new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				if (4 == tli.tmi.msgState) {
					File picFile = new File(tli.tmi.msg);
					if (!picFile.exists()) {
						Tip.show(_activity, "该图片已不存在");
						return true;
					}
					
					updateMsgState(tli.tmi.msgId, 3);
					retalkLocalPic(tli.tmi.toUid, tli.tmi.msgId, picFile);
				}
				else if (1 == tli.tmi.msgState){
					updateMsgState(tli.tmi.msgId, 2);
					retalkRemotePic(tli.tmi.toUid, tli.tmi.msgId, tli.tmi.msg);
				}
			
				if (!NetUtil.isConnected(_activity)) {
					Tip.show(_activity, R.string.network_not_connected);
				}
				
				_callback.onResent(tli);
				
				return true;
			}
			
			@Override
			public void onCancel() {
			}
		}).show();
	}
	
	public void handleTextResendClicked(final TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" 
				+ tli.tmi.msg);
		// State 2 is set before retalkText so the timeout scan can move the row on if no result
		// arrives within 15 seconds.
		new GmqAlertDialog(_activity, "确定重发该消息？", "确定", "取消", new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				updateMsgState(tli.tmi.msgId, 2);
				retalkText(tli.tmi.toUid, tli.tmi.msgId, tli.tmi.msg);
				
				_callback.onResent(tli);
				
				if (!NetUtil.isConnected(_activity)) {
					Tip.show(_activity, R.string.network_not_connected);
					return true;
				}
				
				return true;
			}

			@Override
			public void onCancel() {
			}
		}).show();
	}
	
	protected abstract void recordAudioPlayedToModel(String msgId, String msg);
	public abstract List<TalkMsgItem> getMsgList(long aroundTime, int size);
	/**
	 * Returns the row for a message, or null to leave it out; both add methods rely on this.
	 */
	protected abstract TalkListItem createTliFromTmi(TalkMsgItem tmi);
	protected abstract void clearModelMsg(String friendUid);
	public abstract void handleIconClicked(String uid);
	
	//重发文本消息
	protected abstract void retalkText(String friendUid, String msgId, String msg);
	
	//重发远程图片消息
	protected abstract void retalkRemotePic(String friendUid, String msgId, String remoteUrl);   
	
	//重发本地图片消息
	protected abstract void retalkLocalPic(String friendUid, String msgId, File file);
	
	//重发本地语音消息
	protected abstract void retalkLocalAudio(String friendUid, String msgId, TalkAudioData talkAudioData);
	
	//重发远程语音消息
	protected abstract void retalkRemoteAudio(String friendUid, String msgId, TalkAudioData talkAudioData);
	
	//重发分享消息
	protected abstract void retalkShare(String friendUid,String msgId,String msg);
	
	protected abstract void retalkGif(String friendUid, String msgId, String code);
	
	/**
	 * Called by the timeout scan on the Timer thread with the list lock held, to persist the new
	 * state.
	 */
	protected abstract void updateModelMsgState(String msgId, int msgState);
	
	private void cancelMsgTimer() {
		if (null != _msgTimer) {
			_msgTimer.cancel();
			_msgTimer = null;
		}
		if (null != _msgTimerTask) {
			_msgTimerTask.cancel();
			_msgTimerTask = null;
		}
	}
	
	/**
	 * Clears the unread count again and stops the timer so it no longer touches _activity; the
	 * timer is only created in the constructor, so it cannot be restarted on this object.
	 */
	public void cleanUp() {
		clearUnreadCount();
		
		cancelMsgTimer();
	}
	
	/**
	 * onCheckMsgDone runs on the UI thread after each scan, onClearMsgDone inside clearMsg, and
	 * onResent after a confirmed resend.
	 */
	public interface Callback {
		public void onCheckMsgDone();
		public void onClearMsgDone();
		public void onResent(TalkListItem tli);
	}
	
}
