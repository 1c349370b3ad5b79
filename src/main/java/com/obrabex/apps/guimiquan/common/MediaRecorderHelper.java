/*
 * Records microphone audio to an AMR file and reports the outcome through a CallBack: onSucc with
 * the path and duration, onFail with one of three codes, and periodic onRecorde ticks with a
 * volume level. startRecord builds and prepares a MediaRecorder. start() then launches it on a
 * worker thread and posts back to the caller's Looper, where the RecordTimer is started or a
 * pending end or cancel is carried out. endRecord, cancelRecord, recorder errors and the timer's
 * duration check all lead into stopRecord. stopRecord shares the object's lock with the start and
 * with the timer's amplitude reads. The flags _isRecording, _isRecorderStarted, _isEnding and
 * _isCanceling carry state across threads, and resetInfo clears the callback, path and start time
 * after each outcome.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.obrabex.apps.guimiquan.talk.logic.TalkAudioFocusManager;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaRecorderHelper {
    private static final String TAG = MediaRecorderHelper.class.getSimpleName();
               
    /**
     * Result codes passed to onFail. onRecorde arrives on the Looper of the thread that called
     * startRecord, about every 80 ms, with a volume level between 0 and 1.
     */
    public interface CallBack {
        public static final int RET_MEDIARECORDER_INIT_FAIL = 1;//录音初始化失败
        public static final int RET_MEDIARECORDER_RECORE_FAIL = 2;//录音失败
        public static final int RET_MEDIARECORDER_RCORD_SHORT_TIME = 3;//录音时间过短
        void onSucc(String filePath, long duration);
        void onFail(int ret);
        void onRecorde(long startTime, long currentLength, float volumePercent);
    }
    
    private MediaRecorder _mediaRecoder = null;
    private Context _context = null;
    private RecordTimer _recordTimer = null;
    private String _filePath = null;
    private CallBack _callBack = null;
    /**
     * Set by RecordTimer.start from SystemClock.elapsedRealtime; 0 means the timer never started,
     * which endRecord treats as too short.
     */
    private long _startTime = 0;
    /**
     * Limit in milliseconds checked by the timer; the recorder itself is given one second more.
     */
    private int _maxDurationTime = 0;
    /**
     * Recordings shorter than this many milliseconds end with RET_MEDIARECORDER_RCORD_SHORT_TIME
     * and their file is deleted.
     */
    private int _minDUrationTime = 0;
    private boolean _isRecording = false;//是否在录音，调用startRecord开始录音时置为true
    private boolean _isRecorderStarted = false;//是否启动录音
    /**
     * These two flags hold an endRecord or cancelRecord request that came in before
     * MediaRecorder.start returned; the handler in start() carries the request out once the start
     * has finished.
     */
    private boolean _isEnding = false;//是否在完成录音过程中
    private boolean _isCanceling = false;//是否在取消录音过程中
    public MediaRecorderHelper(Context c, int maxDurationTime, int minDurationTime) {
        _context = c;
        _maxDurationTime = maxDurationTime;
        _minDUrationTime = minDurationTime;
    }
    public void startRecord(String filePath, CallBack callBack) {
    	
    	// A second call during a session is ignored; _isRecording stays true from the private
    	// startRecord until endRecord, cancelRecord or onFialed clears it.
    	if(_isRecording) {
    		logMsg("warm startrecord when isRecorderStarting ture");
    		return;
    	}
    	// Releases any recorder left from an earlier session before the new path and callback
    	// replace the old ones.
    	stopRecord();
    	_filePath = filePath;
    	_callBack = callBack;
        startRecord(_filePath, MediaRecorder.OutputFormat.AMR_NB, MediaRecorder.AudioEncoder.AMR_NB, _callBack);
    }

    /**
     * Sets up a fresh MediaRecorder for the given format and encoder; a failure in setAudioSource
     * or prepare goes through onFialed, which releases the recorder, reports INIT_FAIL and resets
     * the session.
     */
    private void startRecord(String filePath, int format, int encode, CallBack callback) {
    	_isRecording = true;
    	    	
        // Check if file already exists
        File file = new File(filePath);
        if (file.exists()) {
        	//如果要录制的文件已存在，则删掉
        	logMsg("startRecord file delete:", file.delete(), filePath);
        }

        _mediaRecoder = new MediaRecorder(); 
        // Without the recording permission the audio source is refused; that is reported as
        // INIT_FAIL, the same as a failed prepare.
        try {
        	_mediaRecoder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (RuntimeException e) {
        	logErrorMsg("setAudioSource failed", e);
        	onFialed(CallBack.RET_MEDIARECORDER_INIT_FAIL);
        	return;
        }
        _mediaRecoder.setOutputFormat(format);
        _mediaRecoder.setAudioEncoder(encode);
        // The recorder's own limit is one second past _maxDurationTime, so the 80 ms timer
        // normally ends the recording first and MAX_DURATION_REACHED is only a backstop; a limit
        // of 60000 gives the recorder 61000 ms.
        _mediaRecoder.setMaxDuration(_maxDurationTime + 1000);//最大录制时长，避免超时
        _mediaRecoder.setOutputFile(filePath);
        
        // Both limit cases end the recording through endRecord, so a recording cut at a limit is
        // still delivered through onSucc when it is long enough.
        _mediaRecoder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                switch (what) {
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                    logMsg("record stop by max duration,what:" + what + "extra:" + extra);
                    onStopByMaxDuration();
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                    logMsg("record stop by max filesize,what:" + what + "extra:" + extra);
                    onStopByMaxFile();
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                    logMsg("record unknown info,what:" + what + "extra:" + extra);
                default:
                    break;
                }
            }
        });
        
        // An error during recording stops the recorder and reports RECORE_FAIL, after which
        // resetInfo drops the callback.
        _mediaRecoder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
            	logErrorMsg("record error,what:" + what + ",extra:" + extra);            	
                onFialed(CallBack.RET_MEDIARECORDER_RECORE_FAIL);
            }
        });
        
        try {
        	_mediaRecoder.prepare();
        } catch (IOException | IllegalStateException e) {
        	logMsg("startRecord", "prepare() failed");                        
        	onFialed(CallBack.RET_MEDIARECORDER_INIT_FAIL);
        	return;
        } 
        // Without a callback no timer is created, so _startTime stays 0 and endRecord treats the
        // recording as too short.
        if(null != callback) {
        	_recordTimer = new RecordTimer(callback);
        }
        start();    
    }
    
    /**
     * MediaRecorder.start runs on a new thread. The Handler, bound to the calling thread's Looper,
     * receives message 0 once start has either returned or thrown, and decides there what happens
     * next.
     */
    private void start() {
    	logMsg("start with mediarecorder:", _mediaRecoder);
    	final Handler handler = new Handler () {
			@Override
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case 0:
    				// A start that failed, e.g. with the microphone held by another app, is
    				// reported as INIT_FAIL.
    				if(!_isRecorderStarted) {
    					onFialed(CallBack.RET_MEDIARECORDER_INIT_FAIL);
    					break;
    				}
    				// An end or cancel that came in while start was running is carried out now,
    				// before any timer tick; stopRecord then clears the flag.
    				if(_isEnding) {
                    	endRecord();
                    	break;
                    }
                    if(_isCanceling) {
                    	cancelRecord();
                    	break;
                    }

                    // Starting the timer sets _startTime, so the duration counts from the moment
                    // the recorder is actually running.
                    if(null != _recordTimer) {
                    	_recordTimer.start();
                    }
                    break;
                case 1:
                    stopRecord();
                    break;
                default:
                    break;
    			}
    			
    		}
    	};
    	new Thread() {
    		@Override
    		public void run() {
    			try {
    				// A RuntimeException here leaves _isRecorderStarted false, which the handler
    				// reports as INIT_FAIL.
    				startWithSyn();
    			} catch (RuntimeException e) {
    				logErrorMsg("mediarecorder start failed", e);
    			}
    			handler.obtainMessage(0).sendToTarget();
    		}
    	}.start();
    	    	
    }
        
    /**
     * Discards the recording: it stops the recorder, deletes the file and clears the callback
     * without calling it. Before start has finished, it only marks the request.
     */
    public void cancelRecord() {
    	logMsg("cancel recorder");
    	if (false == _isRecorderStarted) {
    		logMsg("cancel record when record has not start");
    		_isCanceling = true;
    		return;
    	}
    	_isRecording = false;
        stopRecord();
        deleteAudioFile();
        resetInfo();
        _isCanceling = false;
    }
    
    /**
     * Finishes the recording and reports it, with the duration measured from the timer's start.
     * With a minimum of 1000 ms, ending 600 ms after the timer started reports SHORT_TIME and
     * deletes the file, while ending at 5000 ms reports onSucc with 5000.
     */
    public void endRecord() {
    	logMsg("end recorder");
        if (false == _isRecorderStarted) {
        	logMsg("end record when record has not start");
        	_isEnding = true;
        	return;
        }
        _isRecording = false;
        
        // The end time is read before stopRecord, so the time spent stopping and releasing the
        // recorder is not counted.
        long endTime = SystemClock.elapsedRealtime();
        long recordDuration = endTime - _startTime;
        stopRecord();
        if (_startTime <= 0 || recordDuration < _minDUrationTime) {
        	if (null != _callBack) {
        		logMsg("end record fail by short time");
        		_callBack.onFail(CallBack.RET_MEDIARECORDER_RCORD_SHORT_TIME);
        		deleteAudioFile();
        	}
        } else {
        	if(null != _callBack) {
        		// The reported duration is capped at the maximum: an end reached at 60080 ms with
        		// a 60000 ms limit reports 60000.
        		_callBack.onSucc(_filePath, Math.min(_maxDurationTime, recordDuration));
        	}
        }
        resetInfo();
        _isEnding = false;
    }
    
    /**
     * Synchronized with stopRecord, so a stop cannot release the recorder while it is being
     * started; the audio focus taken here is given back in stopWithSyn.
     */
    private synchronized void startWithSyn() {
    	//获取录音焦点
    	TalkAudioFocusManager.getInstance().requestAudioFocus(_context, TalkAudioFocusManager.RECORDER_FOCUS);
    	_mediaRecoder.start();
    	_isRecorderStarted = true;
    }
    
    /**
     * Called only from stopRecord, under its lock. It stops the timer first so no further ticks
     * are scheduled, then stops and releases the recorder and drops both references.
     */
    private void stopWithSyn() {
        if (null != _recordTimer) {
            _recordTimer.stop();        
        }
        
        //释放录音焦点
        TalkAudioFocusManager.getInstance().removeAudioFocus(_context, TalkAudioFocusManager.RECORDER_FOCUS);
        
        try {
            _mediaRecoder.stop();
        } catch (RuntimeException e) {
        	//如果在start后立即stop(比如说手指刚按下就松开了)，可能出现Runtime Exception
        	logErrorMsg("stop mediarecorder imideatly after start", e);            
        }
        _mediaRecoder.release();
        
        _recordTimer = null;
        _mediaRecoder = null;        
    }
    
    /**
     * Shares the lock with startWithSyn and the timer's amplitude read, so a release does not
     * overlap them. Clearing the flags first drops any end or cancel request still pending. With
     * no recorder it only logs.
     */
    private synchronized void stopRecord() {
    	logMsg("stop record");
    	_isEnding = false;
    	_isCanceling = false;
    	_isRecorderStarted = false;        
        if(null != _mediaRecoder) {
        	stopWithSyn();
        } else {
        	logErrorMsg("stop with mediaRecorder null");
        }
    }
    
    /**
     * After this, timer ticks return early on the null path and no further callbacks are made for
     * the session.
     */
    private void resetInfo() {
        _callBack = null;
        _filePath = null;
        _startTime = 0;
    }
    
    /**
     * Common failure path: it marks recording as over, releases the recorder, reports the code and
     * then drops the callback.
     */
    private void onFialed(int ret) {
    	_isRecording = false;
    	stopRecord();
        if (null != _callBack) {
            _callBack.onFail(ret);
        }
        resetInfo();
    }
    
    private void onStopByMaxDuration() {
        endRecord();
    }
    
    private void onStopByMaxFile() {
        endRecord();
    }
    
    /**
     * Does nothing when the path was already cleared or the file is missing.
     */
    private void deleteAudioFile() {
    	if(null == _filePath) {
    		return;
    	}
    	File file = new File(_filePath);
    	if(!file.exists()) {    		
    		return;
    	}
    	boolean back = file.delete();
    	if(back) {
    		logMsg("delete audio file succ:" + _filePath);
    	} else {
    		logErrorMsg("delete audio file fial:" + _filePath);
    	}    	    	
    }
    
    /**
     * Joins each argument's toString value followed by a comma, so every argument must be
     * non-null.
     */
    private void logMsg(Object ...msg) {
        StringBuffer logtips = new StringBuffer();
        
        for (int i = 0; i < msg.length; ++i) {
            logtips.append(msg[i].toString());
            logtips.append(",");
        }
        
        SwitchLogger.d(TAG, logtips.toString());
    }
    
    private void logErrorMsg(Object ...msg) {
        StringBuffer logtips = new StringBuffer();
        
        for (int i = 0; i < msg.length; ++i) {
            logtips.append(msg[i].toString());
            logtips.append(",");
        }
        
        SwitchLogger.e(TAG, logtips.toString());
    }
    
    /**
     * Drives the onRecorde updates and the maximum-duration check. The TimerTask runs on the
     * Timer's own thread, so it posts its results to this Handler, created on the thread that
     * built the RecordTimer, and callbacks run there.
     */
    private class RecordTimer {
    	private static final int INTERNAL_TIMER = 80;//以这个时间为间隔来调用onRecorde和判断是否超时
        private Timer _timer;
        private CallBack _callBack = null;
        private Handler _handler = null;

        public RecordTimer(CallBack callBack) {
            _callBack = callBack;
            _handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Message 1 carries the volume level as a Float in msg.obj.
                        case 1:
                        	long currentLength = 0L;
                        	if(_startTime > 0) {
                        		currentLength = (SystemClock.elapsedRealtime()) - _startTime;
                        	}
                            _callBack.onRecorde(_startTime, currentLength, (Float)msg.obj);
                            break;
                        // Message 2 comes from the tick that reached the maximum duration and ends
                        // the recording through endRecord.
                        case 2:
                            logMsg("time out of max duration");
                            onStopByMaxDuration();
                        default:
                            break;
                    }
                }
            };
        }
        
        /**
         * Records the start time and schedules a tick every INTERNAL_TIMER ms, the first one
         * immediately; a second start while running is ignored.
         */
        public void start() {
            if (isStart()) {
                logMsg("start timer when timer has start");
                return;
            }
            _startTime = SystemClock.elapsedRealtime();
                  
            _timer = new Timer();
            _timer.schedule(new TimerTask() {
                
                @Override
                public void run() {                	
                	if(null == _filePath) {
                		logMsg("timer run file null");
                    	return;
                	}
                	// The timer cancels itself after posting, so the maximum-duration message is
                	// sent once.
                	if((SystemClock.elapsedRealtime()) - _startTime >= _maxDurationTime) {
                		logMsg("time out of max duration，startTime =" + _startTime + ",maxDureationTime = " + _maxDurationTime);
                		_handler.obtainMessage(2).sendToTarget();
                		stop();
                		return;
                	}
                    
                    float max = 20000.0f;//以所有手机最高的MaxAmplitude为准，大于此值显示效果都一样
                    float dbVal;
                    float mediaRecorderValue;
                    // Read under the lock that stopRecord holds, so a tick that runs while the
                    // recording ends does not touch a released recorder.
                    synchronized (MediaRecorderHelper.this) {
                    	if (null == _mediaRecoder) {
                    		return;
                    	}
                    	mediaRecorderValue = _mediaRecoder.getMaxAmplitude();
                    }
                    // Maps the amplitude to a level from 0 to 1, where 0 or less gives 0 and 20000
                    // or more gives 1.
                    if (mediaRecorderValue <= 0) {
                        dbVal = 0;
                    } else if(max <= mediaRecorderValue) {
                    	dbVal = 1.0f;
                    } else {
                    	//将其放大一下，使得振幅大小变化不大时，以dbVal的变化尽量大一点，即使用户乱喊也起码有一定的变化波动
                        float x = mediaRecorderValue / max;
                        // The slope of 4x^3 - 6x^2 + 3x is 3(2x-1)^2, so the curve rises steeply
                        // near 0 and 1 and flattens around 0.5, with f(0)=0, f(0.5)=0.5 and
                        // f(1)=1; an amplitude of 5000 gives x=0.25 and a level of 0.4375.
                        dbVal = (float)(4 * Math.pow(x, 3) - 6 * Math.pow(x, 2) + 3 * x);
                    } 
                    // 让控件进度界面刷新
                    if (dbVal > 1.0f) {
                        dbVal = 1.0f;
                    }
                    // The level is boxed as a Float, which handler case 1 casts back.
                    _handler.obtainMessage(1, dbVal).sendToTarget();
                }
            }, 0, INTERNAL_TIMER);
        }
                
        /**
         * Cancelling the Timer discards pending ticks, and the null _timer lets isStart report
         * false so a later start schedules again.
         */
        public void stop(){
            if (_timer != null) {
                _timer.cancel();
            }           
            _timer = null;
        }
        
        public boolean isStart() {
            if(_timer != null){
                return true;
            }
            return false;
        }
        
    }


}
