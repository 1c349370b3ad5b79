package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.mine.messageSetting.MMSExtentModel;
import com.obrabex.apps.guimiquan.talk.logic.TalkAudioFocusManager;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.IOException;

/**
 * Plays the new-message sound using one shared MediaPlayer that is created lazily.
 */
public class MessageSounder {
    private final static String LOG_TAG = MessageSounder.class.getSimpleName();
    
    private static MessageSounder _sounder = null;
    private Context _context;
    private String _loginUid;
    private MediaPlayer _player = null;
    
    public MessageSounder(Context context, String loginUid) {
        _context = context;
        _loginUid = loginUid;
    }
    
    /**
     * Only the first call's context and uid are kept; later arguments are ignored. destroy()
     * releases the player but not this instance.
     */
    public synchronized static MessageSounder getInstance(Context context, String loginUid) {
        if(_sounder == null) {
            _sounder = new MessageSounder(context, loginUid);
        }
        return _sounder;
    }
    
    /**
     * The player is prepared once and reused. If prepare fails, _player stays non-null but
     * unprepared, so it is never rebuilt.
     */
    private void initPlayer() {
        if(_player == null) {
            _player = new MediaPlayer();
            try{
                // The stream type has to be set before prepare() for MediaPlayer to apply it.
                _player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                AssetFileDescriptor afd = _context.getResources().openRawResourceFd(R.raw.msg_notify);
                // The offset and length are required: the raw resource sits inside the package
                // file, and the bare descriptor covers the whole file.
                _player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Audio focus is only given back here, when playback finishes.
                        removeMediaFocus();
                    }
                    
                });

                _player.setVolume(1, 1);
                _player.prepare();

            }catch (IOException e) {
                SwitchLogger.d("MediaPlayerLogic startPlaying", "prepare() failed");
                e.printStackTrace();
            }
        } 
    }
    
    public void notifyMsgRecvIfNeed(String fromUid) {
        // A sound that is still playing suppresses new ones; nothing is queued.
        if(_player != null && _player.isPlaying()) {
            return;
        }
        if(fromUid.equals(_loginUid)) {
            SwitchLogger.d(LOG_TAG, "msg from mine,did not need to notify");
            return;
        } else{
            String talkingFriendId = TalkModel.instance().getTalkingFriendId();
            if(talkingFriendId != null && fromUid != null && fromUid.equals(talkingFriendId)) {
                return;
            }
            
            // Settings are re-initialised on every call before the pillow-talk flag is read.
            MMSExtentModel.instance().init(_context);
            boolean isPillowOn = MMSExtentModel.instance().isPillowTalkSoundOn();
            // A sound plays only when both the pillow-talk setting and needNotify(fromUid) allow
            // it.
            if(isPillowOn && TalkModel.instance().needNotify(fromUid)) {
                notifySound();
            }
        }
    }
    
    /**
     * After this, the next notifySound builds a new player.
     */
    public void destroy() {
        if(_player != null) {
            _player.release();
            _player = null;
        }
    }
    
    public void notifyGroupDataIfNeed(String fromUid, String toUid, int msgType, String msg){
        if(_player != null && _player.isPlaying()) {
            return;
        }
        // 本人发出
        if(fromUid.equals(_loginUid)) {
            SwitchLogger.d(LOG_TAG, "msg from mine,did not need to notify");
            return;
        } else{
            SharedPerferencesUtils perferencesUtils = SharedPerferencesUtils.initPerferencesUtils(_context);
            if(perferencesUtils.getSoundRemindSetting()){
                // The group is looked up by toUid. An unknown group, or one with reminders off,
                // plays nothing.
                MineGroupEntity entity = MineGroupModel.getInstance(_context).getGroupInfo(toUid);
                if(entity != null && entity.isMessageRemind()){
                    // 正在该群聊天时不提醒
                    String currentTalkUid =  TalkModel.instance().getTalkingFriendId();
                    if(currentTalkUid != null && currentTalkUid.equals(entity.getGroupId())){
                        return;
                    }else{
                        // Broadcasts sound only for payload types 4 and 5, never for a group this
                        // user owns, and never when they cannot be parsed.
                        if(msgType == 8){
                            TalkGroupBroadcastData talkGroupBroadcastData = TalkGroupBroadcastData.create(msg);
                            if(talkGroupBroadcastData == null){
                                return;
                            }
                            if(entity.isMineOwn()){
                                return;
                            }
                            if(4 != talkGroupBroadcastData.getType() 
                                && 5 != talkGroupBroadcastData.getType()){
                                return;
                            }
                        }
                        notifySound();
                    }
                    
                }
            }
        }
        
    }
    
    private void notifySound(){
        if(_player == null) {
            initPlayer();
        }
        //获取audioFocus
        TalkAudioFocusManager focusManager = TalkAudioFocusManager.getInstance();
        // Focus is requested only when it is allowed, so when it is disabled the sound is skipped
        // entirely.
        boolean isEnable = focusManager.isFocusEnable(TalkAudioFocusManager.NOTIFICATION_FOCUS);
        if(isEnable){
            focusManager.requestAudioFocus(_context, TalkAudioFocusManager.NOTIFICATION_FOCUS);
            _player.start();
        }
    }
    
    private void removeMediaFocus(){
        TalkAudioFocusManager.getInstance().removeAudioFocus(_context, TalkAudioFocusManager.NOTIFICATION_FOCUS);
    }
}
