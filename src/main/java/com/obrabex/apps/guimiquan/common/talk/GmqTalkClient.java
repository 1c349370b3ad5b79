/*
 * Wraps one TalkClient connection as a process-wide singleton and routes its traffic through two
 * managers and two senders, one pair for one-to-one chat and one pair for groups. init must run
 * before start, restart or any talk/retalk call. It stops any earlier connection, then builds the
 * client, the managers and the senders in that order, because each sender is handed the client and
 * its manager. Incoming client events go into the managers, which pass the handled lists back
 * through callbacks. Every outward event reaches listeners through one dispatcher that lives as
 * long as the singleton. stop releases the client and both managers but leaves the senders and all
 * registered listeners in place.
 */
package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.talkClient.TalkClient;

import java.io.File;
import java.util.List;

// talkClient 的封装，进一步用户对用户聊天的处理
public class GmqTalkClient {

	private static final String LOG_TAG = GmqTalkClient.class.getSimpleName();
	/**
	 * Created lazily by instance() and never reset, so the same object, and its dispatcher, is
	 * reused across stop and later init calls.
	 */
	private static GmqTalkClient _instance = null;
	
	private TalkClient _talkClient;
	private AbsSender _talkSender;
	private GroupSender _groupSender;
	private AbsClientManager _talkManager;
	private GroupManager _groupManager;
	/**
	 * Built once in the constructor and not replaced by init, so listeners added before init, or
	 * before a re-init, keep receiving events.
	 */
	private GmqTalkClientEventDispatcher _dispatcher;
	private Context _context;
	
	private GmqTalkClient() {
		_talkClient = null;
		_context = null;
		_dispatcher = new GmqTalkClientEventDispatcher();
	}
	
	/**
	 * Synchronized on the class so that two threads making the first call still get a single
	 * shared object.
	 */
	public static synchronized GmqTalkClient instance() {
		if (null == _instance) {
			_instance = new GmqTalkClient();
		}
		
		return _instance;
	}
	
	// 会话区域小贴士
	public static TalkMsgItem createTipTmi(String friendId, String tip) {
		// Builds a local-only item sent from GMQ_LOCAL_MGR_ID to the friend, using a fresh UUID as
		// its message id.
		String msgId = IdUtil.getUUID();
		String fromUid = GmqConst.GMQ_LOCAL_MGR_ID;
		String toUid = friendId;
		
		SwitchLogger.d(LOG_TAG, "create tip tmi, fromUid=" + fromUid + ",toUid=" + toUid);
		
		// The tip text becomes the message body; the two trailing zeros are passed unchanged to
		// the TalkMsgItem constructor.
		TalkMsgItem tmi = new TalkMsgItem(msgId, fromUid, toUid, tip, 0, 0);
		
		return tmi;
	}
	
	/**
	 * True only from init until stop, because stop sets _talkClient back to null.
	 */
	public synchronized boolean isInited() {
		return _talkClient != null;
	}
	
	/**
	 * Calling init again replaces the connection with one for the new host, port, user, auth and
	 * device.
	 */
	public synchronized void init(Context context, String talkHost, int talkPort,
			String uid, String auth, String device) {
		
		// The old connection is stopped before it is replaced so it does not keep running
		// alongside the new one; the old managers are not cleared here, only overwritten.
		if (null != _talkClient) {
			_talkClient.stop();
			_talkClient = null;
		}
		
		// _context must be set before initSender, which reads the field rather than the parameter.
		_context = context;
		// The client must exist before initSender passes _talkClient to both senders, and the
		// managers must exist before the senders for the same reason.
		initTalkClient(context, talkHost, talkPort, uid, auth, device);
		initManager(context, uid);
		initSender();
	}
	
	private void initManager(Context context, String uid) {
        // One-to-one manager; each list it reports is forwarded to listeners as onRecvMsg.
        _talkManager = new TalkManager(context, uid, new AbsClientManager.Callback() {
			
			@Override
			public void onMsgHandle(List<TalkMsgItem> talkList) {
				_dispatcher.dispatchOnRecvMsg(talkList);
			}
		});
        
        // Group manager; each list it reports is forwarded to listeners as onGroupRecvMsg.
        _groupManager = new GroupManager(context, uid, new AbsClientManager.Callback() {
			
			@Override
			public void onMsgHandle(List<TalkMsgItem> talkList) {
				_dispatcher.dispatchOnGroupRecvMsg(talkList);
			}
		});
	}
	
	private void initSender() {
		// Both senders share the one client. Their upload callbacks feed the same picture and
		// audio listener lists, so an upload listener cannot tell a group upload from a one-to-one
		// upload. Only onTalk differs: it maps to onTalked here and to onGroupTalk for the group
		// sender.
		_talkSender = new TalkSender(_talkClient, _context, _talkManager, new AbsSender.Callback() {
			
			@Override
			public void onTalk(TalkMsgItem tmi) {
				_dispatcher.dispatchOnTalked(tmi);
			}

			@Override
			public void onPicUploadSucc(String localPath, String remotePath) {
				_dispatcher.dispatchPicUploadSucc(localPath, remotePath);
			}

			@Override
			public void onPicUploadFail(String localPath) {
				_dispatcher.dispatchPicUploadFail(localPath);
			}

			@Override
			public void onPicUploadProgress(String localPath, int percent) {
				_dispatcher.dispatchPicUploadProgress(localPath, percent);
			}

			@Override
			public void onAudioUploadSucc(String localPath, String remotePath) {
				_dispatcher.dispatchAudioUploadSucc(localPath, remotePath);
			}

			@Override
			public void onAudioUploadFail(String localPath) {
				_dispatcher.dispatchAudioUploadFail(localPath);
			}

			@Override
			public void onAudioUploadProgress(String localPath, int percent) {
				_dispatcher.dispatchAudioUploadProgress(localPath, percent);
			}
		});
		
		_groupSender = new GroupSender(_talkClient, _context, _groupManager, new AbsSender.Callback() {
			
			@Override
			public void onTalk(TalkMsgItem tmi) {
				_dispatcher.dispatchOnGroupTalk(tmi);
			}

			@Override
			public void onPicUploadSucc(String localPath, String remotePath) {
				_dispatcher.dispatchPicUploadSucc(localPath, remotePath);
			}

			@Override
			public void onPicUploadFail(String localPath) {
				_dispatcher.dispatchPicUploadFail(localPath);
			}

			@Override
			public void onPicUploadProgress(String localPath, int percent) {
				_dispatcher.dispatchPicUploadProgress(localPath, percent);
			}

			@Override
			public void onAudioUploadSucc(String localPath, String remotePath) {
				_dispatcher.dispatchAudioUploadSucc(localPath, remotePath);
			}

			@Override
			public void onAudioUploadFail(String localPath) {
				_dispatcher.dispatchAudioUploadFail(localPath);
			}

			@Override
			public void onAudioUploadProgress(String localPath, int percent) {
				_dispatcher.dispatchAudioUploadProgress(localPath, percent);
			}
		});
	}
	
	private void initTalkClient(Context context, String talkHost, int talkPort, 
			String uid, String auth, String device) {
		
		// The anonymous callbacks read _talkManager and _groupManager when each event arrives, not
		// when the client is built, so the managers created just after this call are the ones that
		// get used.
		_talkClient = new TalkClient(context, talkHost, talkPort, uid, auth, device, new TalkClient.Callback() {
			
			@Override
			public void onTalkSucc(String msgId) {
				SwitchLogger.d(LOG_TAG, "onTalkSucc, msgId=" + msgId);
				// The stored message state is set to 0 in the manager first, and only then are
				// listeners told that the send succeeded.
				_talkManager.updateMsgState(msgId, 0);
				_dispatcher.dispatchOnTalkSucc(msgId);
			}
			
			@Override
			public void onStopped() {
				SwitchLogger.d(LOG_TAG, "onStopped");
				_dispatcher.dispatchOnStopped();
			}
			
			@Override
			public void onRecvMsg(TalkClient.RecvMsg recvMsg) {
				SwitchLogger.d(LOG_TAG, "onRecvMsg," + "msgId=" + recvMsg.msgId + 
						",fromUid=" + recvMsg.fromUid + ",msg=" + recvMsg.msg +
						",timestamp=" + recvMsg.timestamp + ",msgType=" + recvMsg.msgType);
				
				// Listeners are not notified directly here; they get the message later through the
				// TalkManager callback wired in initManager.
				_talkManager.handleMsgRecv(recvMsg);
			}
			
			@Override
			public void onLogon() {
				SwitchLogger.d(LOG_TAG, "onLogon");
				_dispatcher.dispatchOnLogon();
			}
			
			@Override
			public void onLogout() {
				SwitchLogger.d(LOG_TAG, "onLogout");
				// A server logout clears the local login through LoginBusiness and does not go
				// through the dispatcher, so registered Callback listeners get no event for it.
				LoginBusiness loginBusiness = new LoginBusiness(_context);
				loginBusiness.logout();
				LoginBusiness.onLogout(_context);
				// The invalid-login broadcast is sent only when a main activity is recorded on the
				// application.
				if (null != GmqApplication.mainActivity) {
					Intent intent = new Intent("guimiquan.intent.action.LOGIN_STATE_INVALID");
					_context.sendBroadcast(intent);
				}
			}
			
			@Override
			public void onError(int reason) {
				SwitchLogger.e(LOG_TAG, "onError,reason=" + reason);
				// 2: 账号在别处登录
				if (2 == reason) {
					// A tip is shown only if init has already stored a context. The error is
					// forwarded to listeners for every reason code, including this one.
					if (null != _context) {
						Tip.show(_context, R.string.talk_login_else);
					}
				}
				_dispatcher.dispatchOnError(reason);
			}

			@Override
			public void onGroupRecvMsg(TalkClient.RecvMsg recvMsg) {
				SwitchLogger.d(LOG_TAG, "onGroupRecvMsg," + "msgId=" + recvMsg.msgId + 
						",fromUid=" + recvMsg.fromUid + ",toUid=" + recvMsg.toUid +
						",msgType=" + recvMsg.msgType + ",msg=" + recvMsg.msg +
						",time=" + recvMsg.timestamp);
				// Group messages go to GroupManager, which reports them back through
				// dispatchOnGroupRecvMsg.
				_groupManager.handleMsgRecv(recvMsg);
			}

			@Override
			public void onGroupTalkSucc(String msgId) {
				SwitchLogger.d(LOG_TAG, "onGroupTalkSucc, msgId=" + msgId);
				// Same order as onTalkSucc: the group manager's state is updated before listeners
				// are told.
				_groupManager.updateMsgState(msgId, 0);
				_dispatcher.dispatchOnGroupTalkSucc(msgId);
			}
		});
	}
	
	/**
	 * Needs init first; without a client it only logs an error and returns.
	 */
	public synchronized void start() {
		if (null == _talkClient) {
			SwitchLogger.e(LOG_TAG, "start fail, _talkClient is null");
			return;
		}
		
		_talkClient.start();
	}
	
	/**
	 * Senders and listeners are left as they are, and a later init replaces the senders. After
	 * this call isInited returns false until init runs again.
	 */
	public synchronized void stop() {
		if (null != _talkClient) {
			_talkClient.stop();
			_talkClient = null;
		}
		if (null != _talkManager) {
			_talkManager.clear();
			_talkManager = null;
		}
		if (null != _groupManager) {
			_groupManager.clear();
			_groupManager = null;
		}
	}
	
	/**
	 * Unlike init, this reuses the existing client, managers and senders.
	 */
	public synchronized void restart() {
		if (null == _talkClient) {
			SwitchLogger.e(LOG_TAG, "restart fail, _talkClient is null");
			return;
		}
		
		_talkClient.restart();
	}
	
	/**
	 * Returns false when no client exists, for example before init or after stop.
	 */
	public boolean isLogon() {
		if (null != _talkClient) {
			return _talkClient.isLogon();
		}
		return false;
	}
	
	/**
	 * Each group send method delegates to _groupSender, which exists only after init has run.
	 */
	public synchronized void talkGroupGif(String toUid, TalkGifData talkGifData) {
		_groupSender.talkGif(toUid, talkGifData);
	}

	public synchronized void talkGroupText(String toUid, String msg) {
		_groupSender.talkText(toUid, msg);
	}
	
	public synchronized void talkGroupShare(String toUid, TalkShareData shareData) {
		_groupSender.talkShare(toUid, shareData);
	}

    public synchronized void talkGroupRemotePic(String toUid, String remotePicPath) {
    	_groupSender.talkRemotePic(toUid, remotePicPath);
    }
    
    public synchronized void talkGroupLocalPic(String toUid, File picFile) {
    	_groupSender.talkLocalPic(toUid, picFile);
    }
    
    public synchronized void talkGroupLocalAudio(String toUid, TalkAudioData talkAudioData) {
    	_groupSender.talkLocalAudio(toUid, talkAudioData);
    }
	

    public synchronized void talkGroupCallAccept(String toUid,String content) {
    	// Unlike the other group sends, this one builds its own payload here, from code 6 and the
    	// given content, and sends it through talkGroupBroadCast.
    	TalkGroupBroadcastData data = TalkGroupBroadcastData.create(6, content);
		_groupSender.talkGroupBroadCast(toUid, data);
    }
    
    /**
     * Each retalk method passes the caller's existing msgId to the sender along with the content
     * to send again.
     */
    public synchronized void retalkGroupGif(String toUid, String msg, String msgId) {
    	_groupSender.retalkGif(toUid, msg, msgId);
    }

    public synchronized void retalkGroupText(String toUid, String msg, String msgId) {
    	_groupSender.retalkText(toUid, msg, msgId);
    }
    
    public synchronized void retalkGroupShare(String toUid, String msg, String msgId) {
    	_groupSender.retalkShare(toUid, msg, msgId);
    }
    
    public synchronized void retalkGroupLocalPic(String toUid, String msgId,File picFile) {
    	_groupSender.retalkLocalPic(toUid, msgId, picFile);
    }
    
    public synchronized void retalkGroupRemotePic(String toUid, String msgId,String remotePicPath) {
    	_groupSender.retalkRemotePic(toUid, msgId, remotePicPath);
    }
    
    public synchronized void retalkGroupLocalAudio(String toUid, String msgId, TalkAudioData talkAudioData) {
    	_groupSender.retalkLocalAudio(toUid, msgId, talkAudioData);
    }
    
    public synchronized void retalkGroupRemoteAudio(String toUid, String msgId, TalkAudioData talkAudioData) {
    	_groupSender.retalkRemoteAudio(toUid, msgId, talkAudioData);
    }


	/**
	 * One-to-one counterparts of the group methods above, delegating to _talkSender.
	 */
	public synchronized void talkGif(String toUid, TalkGifData talkGifData) {
		_talkSender.talkGif(toUid, talkGifData);
	}

	public synchronized void talkText(String toUid, String msg) {
		_talkSender.talkText(toUid, msg);
	}
	
	public synchronized void talkShare(String toUid, TalkShareData shareData) {
		_talkSender.talkShare(toUid, shareData);
	}

    public synchronized void talkRemotePic(String toUid, String remotePicPath) {
    	_talkSender.talkRemotePic(toUid, remotePicPath);
    }
    
    public synchronized void talkLocalPic(String toUid, File picFile) {
    	_talkSender.talkLocalPic(toUid, picFile);
    }
    
    public synchronized void talkLocalAudio(String toUid, TalkAudioData talkAudioData) {
    	_talkSender.talkLocalAudio(toUid, talkAudioData);
    }
    
    public synchronized void retalkText(String toUid, String msg, String msgId) {
    	_talkSender.retalkText(toUid, msg, msgId);
    }
    
    public synchronized void retalkGif(String toUid, String msg, String msgId) {
    	_talkSender.retalkGif(toUid, msg, msgId);
    }
    
    public synchronized void retalkShare(String toUid, String msg, String msgId) {
    	_talkSender.retalkShare(toUid, msg, msgId);
    }
    
    public synchronized void retalkLocalPic(String toUid, String msgId,File picFile) {
    	_talkSender.retalkLocalPic(toUid, msgId, picFile);
    }
    
    public synchronized void retalkRemotePic(String toUid, String msgId,String remotePicPath) {
    	_talkSender.retalkRemotePic(toUid, msgId, remotePicPath);
    }
    
    public synchronized void retalkLocalAudio(String toUid, String msgId, TalkAudioData talkAudioData) {
    	_talkSender.retalkLocalAudio(toUid, msgId, talkAudioData);
    }
    
    public synchronized void retalkRemoteAudio(String toUid, String msgId, TalkAudioData talkAudioData) {
    	_talkSender.retalkRemoteAudio(toUid, msgId, talkAudioData);
    }
    
    /**
     * Audio-upload registration goes straight to the dispatcher without taking this object's lock,
     * unlike the other add/remove methods.
     */
    public void addUploadAudioCallback(UPloadFileCallback uploadFileCallBack){
    	_dispatcher.addUploadAudioCallback(uploadFileCallBack);
    }
    
    public void removeUploadAudioCallback(UPloadFileCallback uploadFileCallback){
    	_dispatcher.removeUploadAudioCallback(uploadFileCallback);
    }
	
	public synchronized void addCallback(Callback callback) {
		_dispatcher.addCallback(callback);
	}
	
	public synchronized void removeCallback(Callback callback) {
		_dispatcher.removeCallback(callback);
	}
	
	public synchronized void addUploadPicCallback(UploadPicCallback uploadPicCallback) {
		_dispatcher.addUploadPicCallback(uploadPicCallback);
	}
	
	public synchronized void removeUploadPicCallback(UploadPicCallback uploadPicCallback) {
		_dispatcher.removeUploadPicCallback(uploadPicCallback);
	}
	
	/**
	 * A listener registered through addCallback receives both one-to-one and group events, so an
	 * implementation must handle all of them.
	 */
	public static interface Callback {
		
		void onLogon();
		
		void onStopped();
		
		void onError(int reason);
		
		// 正在发送这条消息
		void onTalked(TalkMsgItem tmi);
		
		// 消息已成功发送到服务器
		// msgId: 消息ID
		void onTalkSucc(String msgId);
		
		// 有消息到来
		// talkList: 每条消息的基本信息
		void onRecvMsg(List<TalkMsgItem> talkList);
		
		/**
		 * Delivered from GroupManager's callback, each time with the list of group messages it
		 * handled.
		 */
		void onGroupRecvMsg(List<TalkMsgItem> talkList);
		
		// 正在发送这条群消息
		void onGroupTalk(TalkMsgItem tmi);
		
		// 群消息已成功发送到服务器
		// msgId: 消息ID
		void onGroupTalkSucc(String msgId);
	}
	
	/**
	 * Used for audio uploads from both senders; the dispatcher passes on each sender's paths and
	 * percentages as it receives them.
	 */
	public interface UPloadFileCallback{
		void onSucc(String localPath, String remotePath);
		void onProgress(String localPath, int percent);
		void onFail(String localPath);
	}
	
	public interface UploadPicCallback {
		/**
		 * dispatchPicUploadSucc passes the local path as the first argument, whatever this
		 * parameter is named.
		 */
		void onSucc(String userSuccInfo, String remotePath);
		void onProgress(String localPath, int percent);
		void onFail(String localPath);
	}
	
}
