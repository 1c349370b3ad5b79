/*
 * Plays a recorded audio file through MediaPlayerHelper and moves playback between the media
 * stream and the earpiece while it runs, driven by a StethoscopeLogic that reacts to the device's
 * sensors. The shared instance must be given a Context through init first; until then
 * startPlaying, stopPlaying, cancelPlaying and cancelIfPlaying only log. startPlaying stores the
 * file path and a wrapping callback, starts sensor listening and begins media playback. When the
 * sensors report near or far, playback is restarted on the other output with the stored path and
 * callback, unless a wired headset is plugged in. Completion, cancel and stop end sensor listening
 * and call onOutPlay on the StethoscopeCallback.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.content.Context;
import android.media.AudioManager;

import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

/**
 * 播放音频时调用类,基于 {@link MediaPlayerHelper} 实现听筒播放
 * 1、用传感器实现听筒播放
 * 2、插入耳机时不切换播放方式
 * @see {@link StethoscopeLogic}
 */
public class MediaPlayerLogic {

    /**
     * Created lazily; destroy clears it, so the next getInstance builds a fresh instance that
     * needs init again.
     */
    private static MediaPlayerLogic _instance = null;
    private Context _context;
    private MediaPlayerHelper _mediaPlayerHelper;
    /**
     * Path of the file now playing; both switch methods reopen it and do nothing while it is null
     * or empty, which resetInfo makes it after stop or cancel.
     */
    private String _filePath;
    /**
     * Built anew by each startPlaying and reused on every output switch, so the caller keeps
     * receiving events across restarts.
     */
    private MediaPlayerHelper.CallBack _callBack;
    private StethoscopeCallback _stethoscopeCallback;
    /** 是否以 Media 方式播放,否则是听筒播放 */
    private boolean _isPlayInMedia = false;

    private static String TAG = MediaPlayerLogic.class.getSimpleName();

    /**
     * Adds no methods; callers implement the helper's callback through this type.
     */
    public interface CallBack extends MediaPlayerHelper.CallBack {

    }

    private MediaPlayerLogic() {

    }

    /**
     * 播放器工具类
     */
    public static MediaPlayerLogic getInstance() {
        if (_instance == null) {
            _instance = new MediaPlayerLogic();
        }
        return _instance;
    }

    /**
     * Playback is stopped only when init ran, since stopPlaying would otherwise just log; the
     * instance is then dropped.
     */
    public static void destroy() {
        if (_instance != null) {
            if (_instance.isInitailized()) {
                _instance.stopPlaying();
            }
            _instance = null;
        }
    }

    /**
     * The sensor logic is built before _stethoscopeCallback is set, but it delivers events only
     * after start, which only startPlaying calls.
     */
    public void init(Context context, StethoscopeCallback stethoscopeCallback) {
        _context = context;
        _mediaPlayerHelper = new MediaPlayerHelper(_context);
        initStethoscopeLogic();
        this._stethoscopeCallback = stethoscopeCallback;
    }

    /**
     * Initialization is judged by _context alone, so init with a null context leaves the instance
     * counted as uninitialized.
     */
    public boolean isInitailized() {
        return _context != null;
    }

    public synchronized void startPlaying(String filePath, final CallBack callBack) {
        if (!isInitailized()) {
            logMsg("has no init");
            return;
        }
        this._filePath = filePath;
        // Wraps the caller's callback so completion and cancel also end sensor listening; a null
        // caller callback is tolerated.
        this._callBack = new MediaPlayerHelper.CallBack() {

            @Override
            public void onPrepared() {
                if (callBack != null) {
                    callBack.onPrepared();
                }
            }

            @Override
            public void onPlaying(long currentPosition, long allDuration) {
                if (callBack != null) {
                    callBack.onPlaying(currentPosition, allDuration);
                }
            }

            @Override
            public void onComplete() {
                logMsg("on complete");
                if (callBack != null) {
                    callBack.onComplete();
                }
                cancelStethoscope();
            }

            @Override
            public void onCancel() {
                if (callBack != null) {
                    callBack.onCancel();
                }
                cancelStethoscope();
            }
        };

        // A missing file returns after _filePath and _callBack were already replaced, without
        // starting sensors or playback.
        File file = new File(_filePath);
        if (!file.exists()) {
            logMsg("MediaPlayerLogic startPlaying fail,file no exist");
            return;
        }
        _stethoscopeLogic.start();
        // Playback begins on the media output, so changeToPlayMedia ignores far readings until the
        // earpiece has been used.
        _isPlayInMedia = true;
        _mediaPlayerHelper.startPlaying(filePath, _callBack);
    }

    /**
     * 检测是否插上了耳机
     */
    private boolean isWiredHeadsetOn() {
        // Checked on each sensor callback, so plugging or unplugging a headset mid-playback takes
        // effect on the next reading.
        AudioManager _audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        return _audioManager.isWiredHeadsetOn();
    }

    private void initStethoscopeLogic() {
        _stethoscopeLogic = new StethoscopeLogic(_context, new StethoscopeLogic.Callback() {

            @Override
            public void onStethoscope() {
                logMsg("onStethoscope");
                // With a headset in, both sensor states are ignored and the current output stays.
                if (!isWiredHeadsetOn()) {
                    changeToPlayStethOscope();
                }
                // 如果插耳机了,不作操作
            }

            @Override
            public void onMedia() {
                logMsg("onMedia");
                if (!isWiredHeadsetOn()) {
                    changeToPlayMedia();
                }
            }
        });
    }

    public synchronized void stopPlaying() {
        if (!isInitailized()) {
            logMsg("has no init");
            return;
        }

        // Sensor listening ends and onOutPlay fires before the helper stops.
        cancelStethoscope();

        if (_mediaPlayerHelper != null) {
            _mediaPlayerHelper.stopPlaying();
            resetInfo();
        }
    }

    private void resetInfo() {
        this._callBack = null;
        this._filePath = null;
    }

    public synchronized void cancelIfPlaying(String filePath) {
        if (!isInitailized()) {
            logMsg("has no init");
            return;
        }

        // Cancels only when the helper reports this exact file as playing, so a request for
        // another file leaves the current playback running.
        if (_mediaPlayerHelper.isPlayingFile(filePath)) {
            cancelPlaying();
        }
    }

    public synchronized void cancelPlaying() {
        if (!isInitailized()) {
            logMsg("has no init");
            return;
        }

        if (_mediaPlayerHelper != null) {
            _mediaPlayerHelper.cancelPlaying();
            resetInfo();
        }
    }

    private StethoscopeLogic     _stethoscopeLogic;

    public void cancelStethoscope() {
        if (_stethoscopeCallback != null) {
            _stethoscopeCallback.onOutPlay();
        }
        if (_stethoscopeLogic != null) {
            _stethoscopeLogic.cancel();
        }
    }

    public interface StethoscopeCallback {

        public void onStethoscope();

        public void onMedia();

        public void onOutPlay();
    }

    private void changeToPlayStethOscope() {
        logMsg("changeToPlayStethOscope");
        if (!isInitailized()) {
            logMsg("has no init");
            return;
        }

        if (_filePath == null || _filePath.length() <= 0) {
            logErrorMsg("changeToPlayStethOscope with filePath null");
            return;
        }
        if (_stethoscopeCallback != null) {
            _stethoscopeCallback.onStethoscope();
        }
        _isPlayInMedia = false;
        // Passes 0 in the stream slot where changeToPlayMedia passes STREAM_MUSIC, and 0 as start
        // position, so earpiece playback starts from the beginning.
        _mediaPlayerHelper.startPlaying(0, _filePath, 0, _callBack);
    }

    private void changeToPlayMedia() {
        logMsg("changeToPlayMedia");
        // Already on the media output, so repeated far readings cause no restart.
        if (_isPlayInMedia) {
            logMsg("changeToPlayMedia isPlayInMedia true");
            return;
        }

        if (_filePath == null || _filePath.length() <= 0) {
            logErrorMsg("changeToPlayMedia with filePath null");
            return;
        }

        if (_stethoscopeCallback != null) {
            _stethoscopeCallback.onMedia();
        }

        // Resumes where playback stands when the helper is still playing, e.g. position 3200 on
        // the earpiece continues at 3200 on the media stream; a negative position is clamped to 0,
        // and a stopped helper restarts at 0.
        int position = 0;
        if (_mediaPlayerHelper.isPlaying()) {
            position = _mediaPlayerHelper.getPlayingPosition();
            if (position < 0) {
                position = 0;
            }
        }
        _isPlayInMedia = true;
        _mediaPlayerHelper.startPlaying(AudioManager.STREAM_MUSIC, _filePath, position, _callBack);
    }

    /**
     * Joins all arguments with a comma after each, e.g. ("a", "b") logs "a,b,".
     */
    private static void logMsg(Object... msg) {
        StringBuffer logtips = new StringBuffer();
        for(int i=0; i<msg.length; i++) {
            logtips.append(msg[i].toString());
            logtips.append(",");
        }
        SwitchLogger.d(TAG, logtips.toString());
    }

    private static void logErrorMsg(Object... msg) {
        StringBuffer logtips = new StringBuffer();
        for(int i=0; i<msg.length; i++) {
            logtips.append(msg[i].toString());
            logtips.append(",");
        }
        SwitchLogger.e(TAG, logtips.toString());
    }

}
