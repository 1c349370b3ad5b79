/*
 * Creates, stores and summarises chat messages for one local user. Outgoing talk* calls build an
 * item with that user as sender, write it through the abstract storage hooks, derive a preview
 * with getLatestFriendMsg and write a conversation summary, all on the caller's thread. Received
 * messages go through doActionBeforeWriteToMole and are then queued on a lazily created
 * TalkInfoWriter. That writer drains the queue in batches on its own thread while holding
 * _writerClearLock, so clear() waits for a running batch to finish. The last item of each batch is
 * written again and reported to the Callback through a Handler.
 */
package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;
import android.os.Handler;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.talk.TalkWordChecker;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkSystemData;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.talkClient.TalkClient;

import java.util.ArrayList;
import java.util.List;

abstract class AbsClientManager {

	private static final String LOG_TAG = AbsClientManager.class.getSimpleName();
	private String _uid;
	protected Context _context;
	private Callback _callback;
	private TalkInfoWriter _talkInfoWriter = null;
	/**
	 * Guards the writer's lifetime: run() holds it for a whole drain and clear() takes it, so a
	 * batch is never cut off halfway.
	 */
	private Object _writerClearLock = new Object();

	public AbsClientManager(Context context, String uid, Callback callback) {
		_uid = uid;
		_context = context;
		_callback = callback;
	}

	public interface Callback {
		void onMsgHandle(List<TalkMsgItem> msg);
	}

	public String getUid() {
		return _uid;
	}

	public TalkMsgItem talkGif(String toUid, String msgId, String msg) {
		TalkMsgItem tmi = new TalkMsgItem(msgId, _uid, toUid, msg, 2, 9);
		writeTalkMessageItem(tmi);
		// The summary reuses the item's toUid, sendTime and msgId, and passes the same type code
		// (9) that the item was built with.
		LatestMsgEntity lm = new LatestMsgEntity(tmi.toUid, getLatestFriendMsg(tmi), tmi.sendTime, 0, 9, tmi.msgId, 2);
		writeLatestTalkFriend(lm);
		addTipIfNeed(tmi.msg, tmi.toUid);
		return tmi;
	}

	public TalkMsgItem talkText(String toUid, String msgId, String msg) {
		TalkMsgItem tmi = new TalkMsgItem(msgId, _uid, toUid, msg, 2, 0);
		writeTalkMessageItem(tmi);
		LatestMsgEntity lm = new LatestMsgEntity(tmi.toUid, getLatestFriendMsg(tmi), tmi.sendTime, 0, 0, tmi.msgId, 2);
		writeLatestTalkFriend(lm);
		addTipIfNeed(tmi.msg, tmi.toUid);
		return tmi;
	}
	
	public TalkMsgItem talkShare(String toUid, String msgId, String msg) {
		TalkMsgItem tmi = new TalkMsgItem(msgId, _uid, toUid, msg, 2, 4);
		writeTalkMessageItem(tmi);
		LatestMsgEntity lm = new LatestMsgEntity(tmi.toUid, getLatestFriendMsg(tmi), tmi.sendTime, 0, 4, tmi.msgId, 2);
		writeLatestTalkFriend(lm);
		addTipIfNeed(tmi.msg, tmi.toUid);
		return tmi;
	}

	/**
	 * Unlike the text, gif and share variants, picture and audio sends make no tip check.
	 */
	public TalkMsgItem talkRemotePic(String toUid, String msgId, String msg) {
		TalkMsgItem tmi = new TalkMsgItem(msgId, _uid, toUid, msg, 2, 1);
		writeTalkMessageItem(tmi);
		String latestMsgContent = getLatestFriendMsg(tmi);
		LatestMsgEntity lm = new LatestMsgEntity(tmi.toUid, latestMsgContent, tmi.sendTime, 0, 1, tmi.msgId, 2);
		writeLatestTalkFriend(lm);
		return tmi;
	}

	public TalkMsgItem talkLocalPic(String toUid, String msgId, String msg) {
		// The only difference from talkRemotePic is the fifth constructor argument, 3 instead of
		// 2.
		TalkMsgItem tmi = new TalkMsgItem(msgId, _uid, toUid, msg, 3, 1);
		writeTalkMessageItem(tmi);
		String latestMsgContent = getLatestFriendMsg(tmi);
		LatestMsgEntity lm = new LatestMsgEntity(tmi.toUid, latestMsgContent, tmi.sendTime, 0, 1, tmi.msgId, 2);
		writeLatestTalkFriend(lm);
		return tmi;
	}

	public TalkMsgItem talkLocalAudio(String toUid, String msgId, String msg) {
		TalkMsgItem tmi = new TalkMsgItem(msgId, _uid, toUid, msg, 3, 2);
		writeTalkMessageItem(tmi);
		String latestMsgContent = getLatestFriendMsg(tmi);
		LatestMsgEntity lm = new LatestMsgEntity(tmi.toUid, latestMsgContent, tmi.sendTime, 0, 2, tmi.msgId, 2);
		writeLatestTalkFriend(lm);
		return tmi;
	}
	
	public void handleMsgRecv(TalkClient.RecvMsg recvMsg) {
		// Received items use the constructor that takes the sender's timestamp and type code, not
		// the local send time.
		TalkMsgItem tmi = new TalkMsgItem(recvMsg.msgId, recvMsg.fromUid, recvMsg.toUid, recvMsg.msg, 0, recvMsg.timestamp, recvMsg.msgType);
		// The base implementation always returns true, so only an override can drop a message
		// here.
		if (!doActionBeforeWriteToMole(tmi)) {
			SwitchLogger.d(LOG_TAG, "ignore message msgId=" + recvMsg.msgId + ",msgType=" + recvMsg.msgType
					+ ",msg=" + recvMsg.msg + ",fromId=" + recvMsg.fromUid + ",toUid=" + recvMsg.toUid);
		} else {
			// The writer is created on first receipt, and again after clear() has set it to null.
			if (_talkInfoWriter == null) {
				_talkInfoWriter = new TalkInfoWriter();
			}
			_talkInfoWriter.addTalkInfo(tmi);
		}
	}
	
	public abstract void updateMsgState(String msgId, int msgState);

	/**
	 * The writer is marked stopping before its reference is dropped. After that, any add on it is
	 * refused with an error log, and the next received message creates a new writer.
	 */
	public void clear() {
		synchronized (_writerClearLock) {
			if (_talkInfoWriter != null) {
				_talkInfoWriter.setStop(true);
				_talkInfoWriter = null;
			}
		}
	}
	
	protected abstract void writeTalkMessageItem(TalkMsgItem tmi);

	protected abstract void writeLatestTalkFriend(LatestMsgEntity lm);

	protected abstract void writeLatestTalkFriend(LatestMsgEntity lm, boolean isLastMsg);

	protected String getLastDraft(String latestFriendId) {
		return TalkModel.instance().getLatestMsgDraft(latestFriendId);
	}

	protected abstract void addTipIfNeed(TalkMsgItem tmi);

	/**
	 * A matched word adds a separate tip item from the local manager id to the friend, written
	 * after the original message.
	 */
	protected void addTipIfNeed(String msg, String friendId) {
		String tip = TalkWordChecker.instance().check(msg);
		if (tip != null) {
			TalkMsgItem tipTmi = createTipTmi(friendId, tip);
			writeTalkMessageItem(tipTmi);
		}
	}

	protected abstract void recordUploadPicSucc(String msgId, String path);

	protected abstract void recordUploadAudioSucc(String msgId, String path);

	protected abstract LatestMsgEntity getTalkRecvLatestMsg(TalkMsgItem tmi, String latestMsgContent, int unreadCount);

	private static TalkMsgItem createTipTmi(String friendId, String tip) {
		String msgId = IdUtil.getUUID();
		String fromUid = GmqConst.GMQ_LOCAL_MGR_ID;
		String toUid = friendId;
		SwitchLogger.d(LOG_TAG, "create tip tmi, fromUid=" + fromUid + ",toUid=" + toUid);
		TalkMsgItem tmi = new TalkMsgItem(msgId, fromUid, toUid, tip, 0, 0);
		return tmi;
	}

	/**
	 * Queues received items and writes them off the caller's thread. _handler binds to the Looper
	 * of the thread that creates the writer, which is the first caller of handleMsgRecv.
	 */
	private class TalkInfoWriter implements Runnable {
		private ArrayList<TalkMsgItem> _tmiList = new ArrayList<TalkMsgItem>();
		private boolean _isStoping = false;
		private boolean _isStart = false;
		private Handler _handler = new Handler();

		/**
		 * _isStart is checked and set under the _tmiList lock, so a new thread starts only when no
		 * drain loop is running.
		 */
		private void addTalkInfo(TalkMsgItem tmi) {
			if (_isStoping) {
				SwitchLogger.e(LOG_TAG, "addTalkInfo with isStoping =" + _isStoping);
			} else {
				synchronized (_tmiList) {
					_tmiList.add(tmi);
					if (!_isStart) {
						start();
					}
				}
			}
		}

		private void setStop(boolean isStop) {
			_isStoping = isStop;
		}

		private void start() {
			_isStart = true;
			new Thread(this).start();
		}

		@Override
		public void run() {
			synchronized (_writerClearLock) {
				SwitchLogger.d(LOG_TAG, "info writer run");
				while (true) {
					// Each pass takes a snapshot and clears the shared list, so items added during
					// a write wait for the next pass.
					List<TalkMsgItem> tmpMsgList = new ArrayList<TalkMsgItem>();
					synchronized (_tmiList) {
						tmpMsgList.addAll(_tmiList);
						_tmiList.clear();
						// _isStart is reset under the same lock that adds use. An add that races
						// with the end of the loop therefore starts a fresh thread instead of
						// leaving its item unwritten.
						if (tmpMsgList.size() <= 0) {
							_isStart = false;
							break;
						}
					}
					SwitchLogger.d(LOG_TAG, "info writer run with ,tmpMsgList.size=" + tmpMsgList.size());
					addTalkInfoToModel(tmpMsgList);
				}
				SwitchLogger.d(LOG_TAG, "info writer end");
			}
		}

		/**
		 * Each item is written, checked for a tip and summarised with isLastMsg false. Only the
		 * final item gets the posted write with isLastMsg true. For a batch of three, that gives
		 * three false writes and then one true write of the third summary, plus a callback
		 * carrying all three items.
		 */
		private void addTalkInfoToModel(final List<TalkMsgItem> talkList) {
			SwitchLogger.d(LOG_TAG, "addTalkInfoToModel start,size = " + talkList.size());
			for (int i = 0; i < talkList.size(); ++i) {
				final TalkMsgItem tmi = talkList.get(i);
				writeTalkMessageItem(tmi);
				addTipIfNeed(tmi);

				String latestMsgContent = getLatestFriendMsg(tmi);
				final LatestMsgEntity lm = getTalkRecvLatestMsg(tmi, latestMsgContent, 0);
				writeLatestTalkFriend(lm, false);
				// True only for the final index, size minus one, so exactly one post happens per
				// non-empty batch.
				if (i >= talkList.size() - 1) {
					// 最后一个，需要更改最后信息和未读数
					final LatestMsgEntity lastTlf = lm;
					// lastTlf is the same object as lm, already written with false. The unread
					// count is zeroed before the posted write uses it.
					lastTlf.unreadCount = 0;
					_handler.post(new Runnable() {
						@Override
						public void run() {
							// This runs on the Handler's thread after the background loop has
							// moved on, so it can arrive after later batches have started.
							writeLatestTalkFriend(lastTlf, true);
							_callback.onMsgHandle(talkList);
							SwitchLogger.d(LOG_TAG, "onrecieve end");
						}

					});

				}
			}
			SwitchLogger.d(LOG_TAG, "addTalkInfoToModel end, size = " + talkList.size());
		}
	}

	/**
	 * For type 2, a cached audio fetch is requested before storage. A payload that does not parse
	 * is only logged, and the message is still accepted.
	 */
	protected boolean doActionBeforeWriteToMole(TalkMsgItem tmi) {
		if (2 == tmi.msgType) {
			TalkAudioData talkAudioData = TalkAudioData.create(tmi.msg);
			if (talkAudioData == null) {
				SwitchLogger.e(LOG_TAG, "recv audio msg and talkaudioData null");
			} else {
				// The URL is the CDN prefix plus the payload path. String.valueOf turns a null
				// prefix into the text "null" instead of throwing.
				String playUrl = new StringBuilder(String.valueOf(ServerCfg.CDN)).append(talkAudioData.getPath()).toString();
				AudioModel.getInstance(_context).getAudio(playUrl);
			}
		}
		return true;
	}

	/**
	 * Maps the type code to preview text. Codes 4, 5 and 9 parse the payload and fall back to the
	 * unknown-content string when parsing returns null. Code 0 shows the raw text, and any
	 * unlisted code also gets the unknown-content string.
	 */
	protected String getLatestFriendMsg(TalkMsgItem tmi) {
		String latestMsgContent;
		String msg = tmi.msg;
		switch (tmi.msgType) {
		case 0:
			latestMsgContent = tmi.msg;
			break;
		case 1:
			latestMsgContent = _context.getResources().getString(
					R.string.talk_latest_friend_pic_content);
			break;
		case 2:
			latestMsgContent = _context.getResources().getString(
					R.string.talk_latest_friend_audio_content);
			break;
		case 3:
			latestMsgContent = _context.getResources().getString(
					R.string.talk_unsurpport_video_content);
			break;
		case 4:
			TalkShareData shareData = TalkShareData.create(tmi.msg);
			if (shareData != null) {
				latestMsgContent = shareData.getShareMsg();
			} else {
				latestMsgContent = _context.getResources().getString(
						R.string.talk_unknown_content);
			}
			break;
		case 5: {
			TalkSystemData talkSystemData = TalkSystemData.create(tmi.msg);
			if (talkSystemData != null) {
				latestMsgContent = talkSystemData.getMsg();
			} else {
				latestMsgContent = _context.getResources().getString(
						R.string.talk_unknown_content);
			}
		}
			break;
		case 9: {
			TalkGifData talkGifData = TalkGifData.createFromJson(tmi.msg);
			if (talkGifData != null) {
				latestMsgContent = talkGifData.getGif();
			} else {
				latestMsgContent = _context.getResources().getString(
						R.string.talk_unknown_content);
			}	
		}
			break;
		case 6:
			latestMsgContent = _context.getResources().getString(
					R.string.talk_unsurpport_bussness_card_content);
			break;
		case 7:
			latestMsgContent = _context.getResources().getString(
					R.string.talk_unsurpport_group_request_content);
			break;
		default:
			latestMsgContent = _context.getResources().getString(
					R.string.talk_unknown_content);
			break;
		}
		return latestMsgContent;
	}
	
}
