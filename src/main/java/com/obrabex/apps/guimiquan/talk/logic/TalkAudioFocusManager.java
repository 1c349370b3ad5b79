/*
 * Tracks which of three audio users (notification, player, recorder) last asked for audio focus,
 * and wraps the platform AudioManager focus calls for them. requestAudioFocus asks the system for
 * transient focus and records the caller's priority. removeAudioFocus abandons system focus and
 * clears the record only for a caller of equal or higher priority. isFocusEnable compares a
 * priority with the record, where a larger constant outranks a smaller one. All of this state
 * lives in one shared instance.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.content.Context;
import android.media.AudioManager;

import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * 音频管理类。将播放，通知歌曲，录音进行的音频设备申请音频播放权限
 *
 */
public class TalkAudioFocusManager{

	private static TalkAudioFocusManager _instance = null;
	
	private static String TAG = TalkAudioFocusManager.class.getSimpleName();
	
	/**
	 * Priority given to the latest requestAudioFocus on SDK 8 or higher; it starts at 0 by int
	 * default, so before any request isFocusEnable(-1) is false and 0, 1 and 2 are true.
	 */
	private int _currentFocus;
	
	public static int NULL_FOCUS = -1;
	
	public static int NOTIFICATION_FOCUS = 0;
	
	public static int PLAYER_FOCUS = 1;
	
	public static int RECORDER_FOCUS = 2;
	
	
	public static TalkAudioFocusManager getInstance(){
		if(_instance==null) {
			_instance = new TalkAudioFocusManager();
		}
		return _instance;
	}
	
	private TalkAudioFocusManager(){
		
	}
	
	/**
	 * 是否Focus可用
	 */
	public boolean isFocusEnable(int focus){
		// Equal priority also counts as enabled: with PLAYER_FOCUS (1) recorded, PLAYER and
		// RECORDER return true while NOTIFICATION (0) returns false.
		if(focus>=_currentFocus) return true;
		return false;
	}
	
	/**
	 * 申请AudioFocus
	 * @param streamType 申请的音频类型
	 */
	public void requestAudioFocus(Context context,int streamType,int focus){

		//检测，2.2才有的Focus机制
		if(DeviceInfo.getVersionSDK()<8){
			logMsg("current sdkversion < 8, unSurpport requestAudioRequest");
		}else {
			
			/* get the AudioManager */
			AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	  
	        /* request the audio focus */
			int nRet = mAudioManager.requestAudioFocus(null,streamType,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			
			if(nRet != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
				logErrorMsg("could not get audio focus.");
			}
	      	
	      	// The priority is recorded even when the system refused focus; the refusal is only
	      	// logged.
	      	_currentFocus = focus;
		}
	}
	
	/**
	 * 申请AudioFocus
	 */
	public void requestAudioFocus(Context context,int focus){
		requestAudioFocus(context, AudioManager.STREAM_MUSIC, focus);
	}
	
	/**
	 * 释放AudioFocus
	 */
	public void removeAudioFocus(Context context,int focus){
		if(DeviceInfo.getVersionSDK()<8){
			logMsg("current sdkversion < 8, unSurpport requestAudioRequest");
		}else {
			
			AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			
	        int nRet = mAudioManager.abandonAudioFocus(null);      
	        
	        if(nRet!= AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
	        	logErrorMsg("could not abandon audio focus.");
	        }
	        
	        //只有不低于当前Focus的一方才能将其清空
	        if(focus<_currentFocus){
	        	logMsg("removeAudioFocus with focus : " + focus + "," + "currentFocus : " + _currentFocus);  
	        	return;
	        }else {
	        	_currentFocus = NULL_FOCUS;
	        }
		}
	}
	
	private void logMsg(Object ... msg){
		StringBuffer logtips = new StringBuffer();
		for(int i=0; i<msg.length; i++){
			// Each argument is followed by a comma, so logMsg("a") logs "a,".
			logtips.append(msg[i].toString());
			logtips.append(",");
		}
		SwitchLogger.d(TAG,logtips.toString());
	}
	
	private void logErrorMsg(Object ... msg){
		StringBuffer logtips = new StringBuffer();
		for(int i=0; i<msg.length; i++){
			logtips.append(msg[i].toString());
			logtips.append(",");
		}
		SwitchLogger.e(TAG,logtips.toString());
	}
}
