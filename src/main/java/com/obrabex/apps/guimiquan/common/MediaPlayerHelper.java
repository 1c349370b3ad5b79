/*
 * Plays one local audio file at a time through a single MediaPlayer and reports progress to a
 * CallBack. startPlaying releases any earlier player. prepareAndStart then sets the source, asks
 * TalkAudioFocusManager for player focus and prepares asynchronously. onPrepared seeks, starts and
 * launches PlayTimer, which posts to a Handler every 100 ms so that onPlaying reports position and
 * duration. _isPrepared and _isStop let a stop requested during preparation wait until onPrepared.
 * Completion, stopPlaying and cancelPlaying release the player, drop focus and clear state.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrabex.apps.guimiquan.talk.logic.TalkAudioFocusManager;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerHelper {
	
	private static String TAG = MediaPlayerHelper.class.getSimpleName();
	
	private MediaPlayer _mediaPlayer;

	private CallBack _callback;
	
	private String _filePath;
	
	private PlayTimer _playTimer;
	
	/**
	 * Set when stopPlaying is called before preparation completes; onPrepared then stops instead
	 * of starting.
	 */
	private boolean _isStop = false;
	/**
	 * True from onPrepared until release. stopPlaying releases the player only while this is true.
	 */
	private boolean _isPrepared = false;
	private Context _context;
	
	public interface CallBack{
		public void onPrepared();
		public void onPlaying(long position,long duration);
		public void onComplete();
		public void onCancel();
	}
	
	/**
	 * The context is used only for audio focus. With a null context, playback still starts but no
	 * focus is requested.
	 */
	public MediaPlayerHelper(Context context){
		this._context = context;
	}
	
	/**
	 * 开始播放
	 * @param filePath
	 * @param callBack
	 */
	public synchronized void startPlaying(String filePath,CallBack callBack){
		// Defaults to the music stream and position 0.
		startPlaying(AudioManager.STREAM_MUSIC, filePath, 0, callBack);
	}
	
	
	/**
	 * 开始播放
	 * @param streamType 
	 * @param filePath
	 * @param startPosition
	 * @param callBack
	 */
	public synchronized void startPlaying(int streamType,String filePath,int startPosition,CallBack callBack){
		// An unprepared player is released directly here, because stopPlaying would only set the
		// deferred-stop flag and leave that player alive.
		if(_mediaPlayer != null){
			if(!_isPrepared){
				_mediaPlayer.release();
				abandonAudioFocus(_context);
				_mediaPlayer = null;
			}else{
				stopPlaying();
			}
		}
		_mediaPlayer = new MediaPlayer();
		_filePath = filePath;
		_callback = callBack;
		_isStop = false;
		_isPrepared = false;
		// A missing file leaves the new, unprepared player in place and fires no callback; the
		// next startPlaying releases it.
		File file = new File(_filePath);
		if(!file.exists()){
			logMsg("MediaPlayerLogic startPlaying fail,file no exist");
			return;
		}
		prepareAndStart(streamType, filePath, startPosition);
	}
	
	private void requestAudioRequest(Context context,int streamType){
		//获取音频焦点，并设置选择的播放设备
		TalkAudioFocusManager.getInstance().requestAudioFocus(_context,
				streamType,
				TalkAudioFocusManager.PLAYER_FOCUS);
	}
	
	private void abandonAudioFocus(Context context){
		TalkAudioFocusManager.getInstance().removeAudioFocus(_context, TalkAudioFocusManager.PLAYER_FOCUS);
	}
	
	/**
	 * Listeners are set before prepareAsync so the prepared and completion events reach them. An
	 * IOException from setDataSource is only logged.
	 */
	private void prepareAndStart(int streamType,String filePath,final int startPosition){
		if(_mediaPlayer == null){
			logErrorMsg("MediaPlayerLogic prepareAndStart", "mediaPlayer null");
			return;
		}
		logMsg("prepareAndStart streamType:"+streamType+",filePath:"+filePath+",startPosition:"+startPosition);
		try {
			_mediaPlayer.setAudioStreamType(streamType);
			_mediaPlayer.setDataSource(filePath);
			_mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// onComplete is sent before stopPlaying clears _callback.
					if(_callback != null){
						_callback.onComplete();
					}
					stopPlaying();
				}
			});
			_mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					_isPrepared = true;
					// A stop requested during preparation is carried out now, since the player can
					// be released.
					if(_isStop == true){
						logMsg("mediaPlayer onperpared when isStop true");
						stopPlaying();
					}else{
						start(startPosition,_callback);
					}
				}
			});
			_mediaPlayer.setVolume(1.0f, 1.0f);
			if(_context != null){
				requestAudioRequest(_context, streamType);
			}else{
				logErrorMsg("has not init");
			}
			_mediaPlayer.prepareAsync();
		} catch (IOException e) {
			logMsg("MediaPlayerLogic prepareAndStart", "prepare() failed");
		}
	}
	
	/**
	 * onPrepared fires before playback begins. The timer is created only when a callback exists,
	 * because its sole use is feeding onPlaying.
	 */
	private void start(int startPosition,CallBack callback){
		if(_mediaPlayer != null){
			if(callback!=null){
				callback.onPrepared();
			}
			_mediaPlayer.seekTo(startPosition);
			_mediaPlayer.start();
			if(callback != null){
				_playTimer = new PlayTimer(callback);
				_playTimer.start();
			}
		}
	}
	
	/**
	 * Runs on the Handler's thread on each tick. If the player was already released it stops the
	 * timer; otherwise it reports only while the player is actually playing.
	 */
	private synchronized void onPlaying(CallBack callBack){
		if(_mediaPlayer == null){
			logMsg("onPlaying mediaPlayer null");
			stopTimer();
			return;
		}
		if(_mediaPlayer.isPlaying()){
			callBack.onPlaying(_mediaPlayer.getCurrentPosition(), _mediaPlayer.getDuration());
		}
	}
	
	public synchronized void stopPlaying() {
		//尚未准备好时只做标记，等 onPrepared 回调中再停止
		if(!_isPrepared){
			logMsg("stopPlaying when _isPrePared false");
			_isStop = true;
			return;
		}
		stopTimer();
		if(_mediaPlayer != null){
			if (_mediaPlayer.isPlaying()){
				_mediaPlayer.stop();
			}
			_mediaPlayer.release();
			abandonAudioFocus(_context);
			_isStop = false;
			_isPrepared = false;
			_mediaPlayer = null;
			_callback = null;
			_filePath = null;
		}
	}
	
	/**
	 * Compares against the current session's path, which becomes null once the player is released.
	 */
	public boolean isPlayingFile(String filePath){
		return _filePath != null && _filePath.equals(filePath);
	}
	
	public boolean isPlaying(){
		return _mediaPlayer != null && _mediaPlayer.isPlaying();
	}
	
	public int getPlayingPosition(){
		// -1 means nothing is playing.
		return isPlaying() ? _mediaPlayer.getCurrentPosition() : -1;
	}
	
	/**
	 * onCancel fires before stopPlaying clears the callback. If preparation is still running, the
	 * player is only marked to stop.
	 */
	public synchronized void cancelPlaying() {
		if(_callback != null){
			_callback.onCancel();
		}
		stopPlaying();
	}
	
	private void stopTimer(){
		if(_playTimer != null){
			_playTimer.stop();
			_playTimer = null;
		}
	}

	/**
	 * Joins each argument's toString with a trailing comma, e.g. ("a", 5) logs "a,5,".
	 */
	private static void logMsg(Object... msg){
		StringBuffer logtips = new StringBuffer();
		for(int i = 0; i < msg.length; i++){
			logtips.append(msg[i].toString()).append(",");
		}
		SwitchLogger.d(TAG, logtips.toString());
	}

	private static void logErrorMsg(Object... msg){
		StringBuffer logtips = new StringBuffer();
		for(int i = 0; i < msg.length; i++){
			logtips.append(msg[i].toString()).append(",");
		}
		SwitchLogger.e(TAG, logtips.toString());
	}
	
	/**
	 * Drives progress reports. A java.util.Timer fires on its own thread every INTERNAL_TIME ms
	 * and posts message 1 to a Handler bound to the thread that built PlayTimer, so onPlaying runs
	 * on that thread.
	 */
	private class PlayTimer{
		private final static long INTERNAL_TIME = 100;
		private Handler _handler;
		private Timer _timer;
		private CallBack _callBack;
		
		public PlayTimer(CallBack callBack){
			this._callBack = callBack;
			if(Looper.myLooper() == null) {
				Looper.loop();
			}
			_handler =  new Handler() {
				public void handleMessage(Message msg) {
					switch(msg.what){
					case 1:
						onPlaying(_callBack);
						break;
					}
				}
			};
		}
		
		public void start() {
			logMsg("PlayTimer start");
			_timer = new Timer();
			// A delay of 0 sends the first report at once, then one every 100 ms.
			_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					_handler.obtainMessage(1).sendToTarget();
				}
			},0, INTERNAL_TIME);
		}
		
		public void stop() {
			logMsg("PlayTimer stop");
			// Cancelling stops future ticks. Messages already queued may still reach onPlaying,
			// which checks for a released player.
			_timer.cancel();
			_timer = null;
		}
	}
}
