/*
 * Sends chat messages of several kinds (text, gif, share, picture, audio) through a TalkClient,
 * records each new outgoing message with the client manager and reports it to a Callback. Text,
 * gif and share messages are sent at once under a fresh UUID. Local pictures and audio are
 * recorded first, uploaded with FileUploader, and sent as a remote path under the same msgId only
 * when the upload succeeds. Every send goes through talk(), which may restart the logon (at most
 * once per ten seconds across all senders) and retry after one second before handing off to the
 * subclass's talkClient(). The retalk methods resend an existing msgId and update its state
 * instead of recording a new item.
 */
package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.talkClient.TalkClient;

import java.io.File;

/**
 * Subclasses supply the actual network send in talkClient and the state change applied on upload
 * failure in updateMsgState.
 */
abstract class AbsSender {
    
    private static final String LOG_TAG = AbsSender.class.getSimpleName();
    
    /**
     * May be null; the public send paths log and return early when it is, rather than throwing.
     */
    protected TalkClient _talkClient;
    protected AbsClientManager _talkManager;
    protected Context _context;
    protected Callback _callback;
    
    public AbsSender(TalkClient talkClient, Context context, AbsClientManager talkManager, Callback callback) {
        _talkClient = talkClient;
        _talkManager = talkManager;
        _context = context;
        _callback = callback;
    }
    
    /**
     * Called only from talk(), after the logon check, with fromUid taken from the client's own
     * uid.
     */
    public abstract void talkClient(TalkClient talkClient, String fromUid, String 
            toUid, String msg, int msgType, String msgId);
    /**
     * Used by the upload failure callbacks with state 4, whereas the retalk paths update state
     * through _talkManager directly.
     */
    public abstract void updateMsgState(String msgId, int sendMsgState);
    
    public void talkGif(String toUid, TalkGifData talkGifData) {
        if (_talkClient == null) {
            SwitchLogger.e(LOG_TAG, "talk fail, _talkClient is null");
            return;
        }
        // The UUID becomes the msgId that ties the network message, the manager's stored item and
        // later callbacks together.
        String msgId = IdUtil.getUUID();
        // The send is started before the item is recorded, so the item is still recorded and
        // reported at once even when talk() defers the send. The gif type code is 9, as in
        // retalkGif.
        talk(toUid, talkGifData.getMsg(), 9, msgId);
        TalkMsgItem tmi = _talkManager.talkGif(toUid, msgId, talkGifData.getMsg());
        _callback.onTalk(tmi);
    }
    
    public void talkText(String toUid, String msg) {
        if (_talkClient == null) {
            SwitchLogger.e(LOG_TAG, "talk fail, _talkClient is null");
            return;
        }
        String msgId = IdUtil.getUUID();
        // Text uses type code 0, shared with retalkText.
        talk(toUid, msg, 0, msgId);
        TalkMsgItem tmi = _talkManager.talkText(toUid, msgId, msg);
        _callback.onTalk(tmi);
    }
    
    public void talkShare(String toUid, TalkShareData shareData) {
        if (_talkClient == null) {
            SwitchLogger.e(LOG_TAG, "talk fail, _talkClient is null");
            return;
        }
        if (shareData == null) {
            SwitchLogger.e(LOG_TAG, "talk share fail, shareData null");
            return;
        }
        String msgId = IdUtil.getUUID();
        // The share payload is serialized once and the same string is both sent with type 4 and
        // stored by the manager.
        String msg = shareData.getMsgString();
        talk(toUid, msg, 4, msgId);
        TalkMsgItem tmi = _talkManager.talkShare(toUid, msgId, msg);
        _callback.onTalk(tmi);
    }
    
    /**
     * Synchronized on this instance, so concurrent local-picture sends do not interleave their
     * checks, recording and upload start.
     */
    public synchronized void talkLocalPic(String toUid, File picFile) {
        if (toUid == null || picFile == null) {
            SwitchLogger.e(LOG_TAG, "toUid=" + toUid + ",picFile=" + picFile);
            return;
        }
        
        if (!picFile.exists()) {
            SwitchLogger.e(LOG_TAG, "file not exist, path=" + picFile.getPath());
            return;
        }
        
        if (_talkClient == null) {
            SwitchLogger.e(LOG_TAG, "talkLocalPic fail, _talkClient is null");
            return;
        }
        String msgId = IdUtil.getUUID();
        // Nothing goes over the network yet: the item is recorded with the local file path, and
        // the actual send happens in uploadPic's success callback under this same msgId.
        TalkMsgItem tmi = _talkManager.talkLocalPic(toUid, msgId, picFile.getPath());
        _callback.onTalk(tmi);
        uploadPic(toUid, msgId, picFile);
    }
    
    public synchronized void talkLocalAudio(String toUid, TalkAudioData talkAudioData){
    	if (toUid == null || talkAudioData == null) {
            SwitchLogger.e(LOG_TAG, "toUid=" + toUid + ",talkAudioData=" + talkAudioData);
            return;
        }
        
    	File audioFile = new File(talkAudioData.getPath());
        if (!audioFile.exists()) {
            SwitchLogger.e(LOG_TAG, "file not exist, path=" + audioFile.getPath());
            return;
        }
        
        if (_talkClient == null) {
            SwitchLogger.e(LOG_TAG, "talkLocalAudio fail, _talkClient is null");
            return;
        }
        String msgId = IdUtil.getUUID();
        // The manager records the audio message built while the path is still local; after upload
        // the path is replaced and recorded again via recordUploadAudioSucc.
        TalkMsgItem tmi = _talkManager.talkLocalAudio(toUid, msgId, talkAudioData.getMsg());
        _callback.onTalk(tmi);
        upLoadAudio(toUid, msgId, talkAudioData);
    }
    
    public void talkRemotePic(String toUid, String remotePicPath) {
        String msgId = IdUtil.getUUID();
        // The private overload returns early when _talkClient is null, but the manager still
        // records the item on the next line; no onTalk callback is made here.
        talkRemotePic(toUid, msgId, remotePicPath);
        _talkManager.talkRemotePic(toUid, msgId, remotePicPath);
    }
    
    /**
     * Takes an existing msgId, as used by upLoadAudio on success; it sends with type 2 but does
     * not touch the manager, since the upload path already recorded the result.
     */
    public void talkRemoteAudio(String toUid, String msgId, TalkAudioData talkAudioData) {
        if (_talkClient == null) {
            SwitchLogger.e(LOG_TAG, "talkRemoteAudio fail, _talkClient is null");
            return;
        }
        talk(toUid, talkAudioData.getTalkMsg(), 2, msgId);
        String fromUid = _talkClient.getUid();
        SwitchLogger.d(LOG_TAG, "talkRemoteAudio, fromUid=" + fromUid + ",toUid=" + toUid
                + ",audioMsg=" + talkAudioData.getMsg());
    }
    
    public void retalkGif(String toUid, String msg, String msgId) {
        retalk(toUid, msg, 9, msgId);
    }
    
    public void retalkText(String toUid, String msg, String msgId) {
        retalk(toUid, msg, 0, msgId);
    }
    
    public void retalkShare(String toUid, String msg, String msgId) {
        retalk(toUid, msg, 4, msgId);
    }
    
    /**
     * Re-uploads the whole file under the old msgId and sets state 3 right after the upload
     * starts; the upload callbacks later send the message or set state 4.
     */
    public synchronized void retalkLocalPic(String toUid, String msgId, File picFile) {
        if (toUid == null || picFile == null) {
            SwitchLogger.e(LOG_TAG, "toUid=" + toUid + ",picFile=" + picFile);
            return;
        }
        
        if (!picFile.exists()) {
            SwitchLogger.e(LOG_TAG, "file not exist, path=" + picFile.getPath());
            return;
        }
        
        uploadPic(toUid, msgId, picFile);
        _talkManager.updateMsgState(msgId, 3);
    }
    
    public void retalkRemotePic(String toUid, String msgId, String remotePicPath) {
        // The remote path is sent with type 1 exactly as given, while talkRemotePic first passes
        // it through GmqUrlUtil.getOriginalUrl.
        retalk(toUid, remotePicPath, 1, msgId);
        _talkManager.updateMsgState(msgId, 2);
    }
    
    public synchronized void retalkLocalAudio(String toUid, String msgId, TalkAudioData talkAudioData){
    	if (toUid == null || talkAudioData == null) {
            SwitchLogger.e(LOG_TAG, "toUid=" + toUid + ",talkAudioData=" + talkAudioData);
            return;
        }
        
        File audioFile = new File(talkAudioData.getPath());
        if (!audioFile.exists()) {
            SwitchLogger.e(LOG_TAG, "file not exist, path=" + audioFile.getPath());
            return;
        }
        
        upLoadAudio(toUid, msgId, talkAudioData);
        _talkManager.updateMsgState(msgId, 3);
    }
    
    public void retalkRemoteAudio(String toUid, String msgId, TalkAudioData talkAudioData){
    	retalk(toUid, talkAudioData.getTalkMsg(), 2, msgId);
    }
    
    public boolean isLogon() {
        // Reports not logged on when there is no client.
        return _talkClient != null ? _talkClient.isLogon() : false;
    }
    
    private static final long TRY_LOGON_INTERVAL = 10 * 1000;
    /**
     * Static, so one timestamp is shared by every sender instance: a restart from any sender
     * blocks restarts from all others for ten seconds.
     */
    private static long _lastTryLogonTime = 0;
    
    // 直接返回是否来重试过
    private boolean retryLogonIfNeed() {
        long now = System.currentTimeMillis();
        boolean result = false;
        if (false == isLogon()) {
            // Strictly greater than: with the last try at 0 ms, a check at 10000 ms does nothing
            // and one at 12000 ms restarts. The initial 0 lets the first check pass for any real
            // clock time.
            if (now - _lastTryLogonTime > TRY_LOGON_INTERVAL) {
                _lastTryLogonTime = now;
                _talkClient.restart();
                result = true;
            }
        }
        return result;
    }
    
    private void talkDelayed(final String toUid, final String msg, final int msgType, final String msgId, long delayTimeMillis) {
        // new Handler() binds to the Looper of the calling thread, so this path must run on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (_talkClient == null) {
                    SwitchLogger.e(LOG_TAG, "talkDelayed dfail, _talkClient is null");
                    return;
                }
                // Re-enters talk() one second later; since that is under the ten-second interval,
                // retryLogonIfNeed returns false and the message is handed to talkClient even if
                // logon has not finished.
                talk(toUid, msg, msgType, msgId);
            }
        }, delayTimeMillis);
    }
    
    public void talk(String toUid, String msg, int msgType, String msgId) {
        // Example: not logged on and last restart 15 s ago, so the client restarts, this call
        // returns, and the same message is sent once after 1000 ms.
        if (true == retryLogonIfNeed()) {
            //延时/并且延时后,client 为空
            talkDelayed(toUid, msg, msgType, msgId, 1000);
            return;
        }
        
        if (_talkClient == null) {
            SwitchLogger.d(LOG_TAG, "talk with _talkClient null");
            return;
        }
        
        String fromUid = _talkClient.getUid();
        SwitchLogger.d(LOG_TAG, "talk msg, fromUid=" + fromUid + ",toUid=" + toUid + ",msgType=" + msgType
                + ",msgId=" + msgId + ",msg=" + msg);
        talkClient(_talkClient, fromUid, toUid, msg, msgType, msgId);
    }
    
    private void retalk(String toUid, String msg, int msgType, String msgId) {
        if (_talkClient == null) {
            SwitchLogger.e(LOG_TAG, "retalk fail, _talkClient is null");
            return;
        }
        talk(toUid, msg, msgType, msgId);
        // The state is set to 2 right after talk() returns, even when the send was deferred.
        _talkManager.updateMsgState(msgId, 2);
    }
    
    private void talkRemotePic(String toUid, String msgId, String remotePicPath) {
        if (_talkClient == null) {
            SwitchLogger.e(LOG_TAG, "talkRemotePic fail, _talkClient is null");
            return;
        }
        // Local picture uploads end here, so the recipient receives the URL produced from the
        // stored remote path.
        talk(toUid, GmqUrlUtil.getOriginalUrl(remotePicPath), 1, msgId);
    }
    
    /**
     * Event codes used only to pick the Callback method in dispatchUploadPicEvent.
     */
    private static final int UPLOAD_PIC_SUCC = 0;
    private static final int UPLOAD_PIC_FAIL = 1;
    private static final int UPLOAD_PIC_PROGRESS = 2;
    
    private void uploadPic(final String toUid, final String msgId, final File picFile) {
        FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(int id, String key, String json) {
                // The uploader's key becomes a root-relative path; this same string is recorded,
                // passed to the callback and sent.
                String remotePicPath = "/" + key;
                _talkManager.recordUploadPicSucc(msgId, remotePicPath);
                dispatchUploadPicEvent(msgId, UPLOAD_PIC_SUCC, 100, remotePicPath);
                talkRemotePic(toUid, msgId, remotePicPath);
                // The local file is handed to LocalPicMgr for deletion only after the send has
                // been started.
                if (picFile != null && picFile.exists()) {
                    LocalPicMgr.instance().deleteFileAfterUsed(_context, picFile.getPath());
                }
            }

            @Override
            public void onProgress(int id, long progress, long total) {
                // Multiplied before dividing in long arithmetic, so 512 of 2048 bytes gives 25
                // rather than losing precision to an early integer division.
                int progressInt = (int) (progress * 100 / total);
                dispatchUploadPicEvent(msgId, UPLOAD_PIC_PROGRESS, progressInt, null);
            }

            @Override
            public void onFailed(int id, int errorCode) {
                // On failure nothing is sent; the subclass marks the message with state 4 and the
                // callback is told.
                updateMsgState(msgId, 4);
                dispatchUploadPicEvent(msgId, UPLOAD_PIC_FAIL, 0, null);
            }

            @Override
            public void onCancel(int id) {}
        };
        
        Uri uri = Uri.fromFile(picFile);
        FileUploader imageUploader = new FileUploader(_context, "chat", uri, callback);
        imageUploader.execute();
    }
    
    private void upLoadAudio(final String toUid, final String msgId, final TalkAudioData talkAudioData) {
    	// Captured before upload, so it keeps pointing at the local file even after setPath
    	// changes the data object on success.
    	final File audioFile = new File(talkAudioData.getPath());
    	FileUploader.UploadCallback upLoadCallback = new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(int id, String key, String json) {
            	String remoteAudioPath = "/" + key;
                SwitchLogger.d(LOG_TAG,"upload audio succ remotePath : " + remoteAudioPath );
                // The path on the caller's TalkAudioData is replaced before getMsg() and
                // talkRemoteAudio read it, so both read it with the remote path set.
                talkAudioData.setPath(remoteAudioPath);
                _talkManager.recordUploadAudioSucc(msgId, talkAudioData.getMsg());
                dispatchUploadAudioEvent(msgId, UPLOAD_AUDIO_SUCC, 100, talkAudioData.getMsg());
                talkRemoteAudio(toUid, msgId, talkAudioData);
                // Maps the local absolute path to the CDN URL in the audio cache before the local
                // file is deleted below.
                AudioModel.getInstance(_context).putLocalFile2Cache(audioFile.getAbsolutePath(), ServerCfg.CDN + remoteAudioPath);
                if(audioFile != null && audioFile.exists()){
                	audioFile.delete();
                }
            }

            @Override
            public void onProgress(int id, long progress, long total) {
            	int progressInt = (int) (progress * 100 / total);
                dispatchUploadAudioEvent(msgId, UPLOAD_AUDIO_PROGRESS, progressInt, null);
            }

            @Override
            public void onFailed(int id, int errorCode) {
            	SwitchLogger.d(LOG_TAG,"upload audio fail");
            	updateMsgState(msgId, 4);
            	dispatchUploadAudioEvent(msgId, UPLOAD_AUDIO_FAIL, 0, null);
            }

            @Override
            public void onCancel(int id) {}
        };
        Uri uri = Uri.fromFile(audioFile);
        FileUploader fileUploader = new FileUploader(_context, "chat", uri, upLoadCallback);
        fileUploader.execute();
    }
    
    private void dispatchUploadPicEvent(String msgId, int event, int progress, Object obj) {
        // obj is cast to String only for the success event; failure and progress pass null.
        switch (event) {
        case UPLOAD_PIC_SUCC:
            _callback.onPicUploadSucc(msgId, (String) obj);
            break;
        case UPLOAD_PIC_FAIL:
            _callback.onPicUploadFail(msgId);
            break;
        case UPLOAD_PIC_PROGRESS:
            _callback.onPicUploadProgress(msgId, progress);
            break;
        }
    }
    
    private static final int UPLOAD_AUDIO_SUCC = 0;
    private static final int UPLOAD_AUDIO_FAIL = 1;
    private static final int UPLOAD_AUDIO_PROGRESS = 2;
    
    private void dispatchUploadAudioEvent(String msgId, int event, int progress, String audioMsg) {
        // Mirrors dispatchUploadPicEvent for audio, passing the recorded audio message on success.
        switch (event) {
        case UPLOAD_AUDIO_SUCC:
            _callback.onAudioUploadSucc(msgId, audioMsg);
            break;
        case UPLOAD_AUDIO_FAIL:
            _callback.onAudioUploadFail(msgId);
            break;
        case UPLOAD_AUDIO_PROGRESS:
            _callback.onAudioUploadProgress(msgId, progress);
            break;
        }
    }
    
    /**
     * onTalk fires once for each newly recorded text, gif, share, local picture or local audio
     * item; upload events are keyed by the same msgId.
     */
    public interface Callback {
        void onTalk(TalkMsgItem tmi);
        void onPicUploadSucc(String msgId, String remotePicPath);
        void onPicUploadFail(String msgId);
        void onPicUploadProgress(String msgId, int progress);
        void onAudioUploadFail(String msgId);
        void onAudioUploadSucc(String msgId, String audioMsg);
        void onAudioUploadProgress(String msgId, int progress);
    }
}
