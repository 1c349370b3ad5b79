/*
 * Runs a hold-to-record voice screen that records a short clip, plays it back and hands it to a
 * strategy object passed in as a serializable intent extra. The strategy supplies the title, the
 * tips text, the file path recordings go to and an optional default clip with its duration, and it
 * receives the file when the user submits. Holding the record checkbox drives MediaRecorderHelper,
 * and its callbacks update _recordDuration, the seconds label and the animation. The play checkbox
 * toggles MediaPlayerHelper, which plays the recorded file or falls back to the default clip. The
 * flags _isDownToRecord, _isCheckToPlay and _isNewRecord keep the touch, play and submit handlers
 * consistent with each other.
 */
package com.obrabex.apps.guimiquan.group.record;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.MediaRecorderHelper;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.Serializable;

public class AudioRecordActivity extends BaseActivity{
 
    private static final String LOG_TAG = AudioRecordActivity.class.getSimpleName();
    /**
     * When true, a missing strategy throws instead of quietly finishing the activity.
     */
    private static final Boolean DEBUG = false;
    
    /**
     * Limits in milliseconds handed to MediaRecorderHelper; onRecorde also divides the maximum by
     * 1000 to count down the last seconds of a 30 second clip.
     */
    private static final int MIN_SECOND_RECORD = 2000;
    private static final int MAX_SECOND_RECORD = 30000;
    
    /**
     * Intent extra key whose value must be a Serializable implementing IAudioRecordStrategy.
     */
    public static final String INTENT_EXTRA_FLAG_STRATEGY = "audio_record_strategy";
    
    private CheckBox _playChb;
    private CheckBox _recordChb;
    
    /**
     * True between a handled ACTION_DOWN and ACTION_UP on the record button, so a second down
     * cannot start another recording and a stray up cannot end one.
     */
    private boolean _isDownToRecord = false;
    /**
     * Lets the next play click cancel what the previous click started; the player's complete and
     * cancel callbacks reset it.
     */
    private boolean _isCheckToPlay = false;
    
    private MediaRecorderHelper _mediaRecorderHelper;
    private MediaPlayerHelper _mediaPlayerHelper;
    
    private IAudioRecordStrategy _audioRecordStrategy;
    /**
     * Sent to the strategy on commit; set true when a recording starts and false after a commit,
     * so a second submit of the same clip reports false.
     */
    private boolean _isNewRecord = true;
    
    /**
     * Length in ms of the clip that play and commit use: the default duration from initData or the
     * time from onSucc; zero means there is no clip.
     */
    private long _recordDuration = 0;
    private ImageView _animImg;
    
    /**
     * Set only when the strategy's default file exists and has a positive duration; commit and
     * startPlay fall back to it.
     */
    private String _defaultAudioPath = null;
    
    private ProgressBar _recordPbg;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_audio_record);

        // Order matters: initView reads the strategy and default path that initData sets, and
        // initMedia must run before any touch can reach startRecord.
        initData();
        initView();
        initMedia();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends any recording in progress and stops playback.
        endRecord();
        cancelPlay();
    }
    
    @Override
    protected void onDestroy() {
    	// Removes the clip at the strategy path but never the default audio file.
    	delectAudioFile();
    
		super.onDestroy();
    }
    
    /**
     * Accepts the default clip only if its path is non-empty, its duration is positive and the
     * file exists; for example, an existing file with 12000 ms makes the label show 12" before
     * anything is recorded.
     */
    private void initData() {
        Serializable object = getIntent().getSerializableExtra(INTENT_EXTRA_FLAG_STRATEGY);
        if (null == object || !(object instanceof IAudioRecordStrategy)) {
            if (DEBUG) {
                throw new RuntimeException("AudioRecordActivity intent without AudioRecordStragety");
            } else {
                // Without a usable strategy the screen closes.
                finish();
            }
        } else {
            _audioRecordStrategy = (IAudioRecordStrategy)object;
            
            // The local value is copied into the field only after the checks pass, so a rejected
            // default leaves _defaultAudioPath null.
            String _defaultAudioPath = _audioRecordStrategy.getDefaultAudioAbsFilePath();
            long defaultAudioDuration = _audioRecordStrategy.getDefaultAudioDuration();
            if (null != _defaultAudioPath && _defaultAudioPath.length() > 0 && defaultAudioDuration > 0) {
                File file = new File(_defaultAudioPath);
                if (file.exists()) {
                    _recordDuration = defaultAudioDuration;
                    this._defaultAudioPath = _defaultAudioPath;
                }
            }
        }
    }
    
    
    private void initView() {
        initHeadView();
        initRecordView();
    }
    
    private void initHeadView() {
        findViewById(R.id.head_title_btn_back).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	// Back discards any unsubmitted recording before closing.
            	delectAudioFile();
            	finish();
            }
        });
        findViewById(R.id.head_title_btn_submit).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                commit();
            }
        });
        TextView titleTxt = (TextView)findViewById(R.id.head_title_txt);
        String title = _audioRecordStrategy.getTitle();
        titleTxt.setText(title);
    }
    
    /**
     * Prefers the fresh recording and falls back to the default clip, then refuses if that file is
     * missing or no duration is known; the screen stays open after the strategy gets the result.
     */
    private void commit() {
        String path = getFilePath();
        if (!new File(path).exists() && null != _defaultAudioPath) {
            path = _defaultAudioPath;
        }
        File file = new File(path);
        if(!file.exists() || _recordDuration <= 0) {
        	Tip.show(this, "你还没有录音哦");
        	return;
        }
        
    	SwitchLogger.d(LOG_TAG, "commit with isNewRecord = " +  _isNewRecord);
        _audioRecordStrategy.result(this, file.getAbsolutePath(), _recordDuration, _isNewRecord);
        _isNewRecord = false;
    }
    
    private void initMedia() {
        // Arguments are passed as (max, min) milliseconds.
        _mediaRecorderHelper =  new MediaRecorderHelper(this, MAX_SECOND_RECORD,
        		MIN_SECOND_RECORD);
        _mediaPlayerHelper = new MediaPlayerHelper(this);
    }
    private void initRecordView() {
        TextView recordTxt = (TextView)findViewById(R.id.audio_record_txt);
        String recordTips = _audioRecordStrategy.getRecordTips();
        recordTxt.setText(recordTips);
        
        _animImg = (ImageView)findViewById(R.id.audio_record_img_anim);
        
        _recordChb = (CheckBox)findViewById(R.id.audio_record_chb_record);
        _playChb = (CheckBox)findViewById(R.id.audio_record_chb_play);
        _recordPbg = (ProgressBar)findViewById(R.id.audio_record_pgb_record);
        _recordPbg.setVisibility(View.GONE);
        
        // Whole seconds only, e.g. 12500 ms shows 12".
        int current = getSecondFromMills(_recordDuration);
        _playChb.setText(current +"\"");
        
        if (null != _defaultAudioPath && _defaultAudioPath.length() > 0) {
            // An existing default clip gets the same re-record prompt as a successful recording.
            _recordChb.setText("按住重新录音");
        }
        
        _playChb.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With no clip, the automatic check from the click is undone.
                if (_recordDuration <= 0) {
                    SwitchLogger.d(LOG_TAG, "play click before record succ");
                    Tip.show(AudioRecordActivity.this, "你还没有录音哦");
                    _playChb.setChecked(false);
                } else {
                    if (_isCheckToPlay) {
                        _isCheckToPlay = false;
                        cancelPlay();
                        
                    } else {
                        startPlay();
                        _isCheckToPlay = true;
                    }
                }
            }
        });
        
        // Returning true consumes every event, so the checkbox never toggles itself; its checked
        // state is set by hand on down and up.
        _recordChb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();  
                // Masking drops the pointer-index bits so multi-touch variants compare equal to
                // the plain action codes.
                switch (action & MotionEvent.ACTION_MASK) {  
                
                    case MotionEvent.ACTION_DOWN: {
                        if (_isDownToRecord) {
                            SwitchLogger.d(LOG_TAG, "record action down when isDownToRecord true");
                            break;
                        }
                        
                        // Playback stays disabled while the button is held.
                        _playChb.setEnabled(false);
                        _recordChb.setChecked(true);
                        startRecord();
                        _isDownToRecord = true;
                        break;
                    }
                        
                    case MotionEvent.ACTION_UP: {
                        if (!_isDownToRecord) {
                            SwitchLogger.d(LOG_TAG, "record action down when isDownToRecord false");
                            break;
                        }
                        
                        endRecord();
                        _playChb.setEnabled(true);
                        _recordPbg.setVisibility(View.GONE);
                        _recordChb.setChecked(false);
                        _isDownToRecord = false;
                        break;
                    }
                }
                return true;
            }
        });
        
    }
    
    /**
     * Returns true only when this call made the animation visible, which lets onRecorde hide the
     * spinner once, on the first audible callback; the image background is cast to
     * AnimationDrawable.
     */
    private boolean showAnimationIfNoShow() {
        boolean ret = false;
        if (_animImg.getVisibility() != View.VISIBLE) {
            _animImg.setVisibility(View.VISIBLE);
            AnimationDrawable an = (AnimationDrawable)_animImg.getBackground();
            an.start();
            ret = true;
        }
        return ret;
    }
    
    private void hideAnimation() {
        // The animation is stopped only if running, so several callbacks may call this in turn.
        AnimationDrawable an = (AnimationDrawable)_animImg.getBackground();
        if (an.isRunning()) {
            an.stop();
        }
        _animImg.setVisibility(View.GONE);
    }
    private int getSecondFromMills(long millsSecond) {
        // Truncates toward zero: 1999 ms gives 1.
        return (int)(millsSecond / 1000);
    }
    /**
     * Stops playback, then requires a ready SD card and at least 1024 * 150 = 153600 units of free
     * space; either failure shows a tip and returns without recording.
     */
    private void startRecord() {
        cancelPlay();
        
        if (!FileUtil.isSDCardReady()) {
            Tip.show(this, "请插入SD卡");
            return;
        }
        long availdableSize = DeviceInfo.getSDCardAvailableSize();
        SwitchLogger.d(LOG_TAG, "startRecord with sdcard availdableSize：" + availdableSize);
        long limitSize = 1024 * 150;    //150k 
        if(availdableSize < limitSize) {
            Tip.show(this, "SD卡存储空间不够，请清理");
            return;
        }
        
        // The target file is deleted before the recorder writes to the same path; delectAudioFile
        // also zeroes _recordDuration, so an interrupted attempt leaves no clip.
        _isNewRecord = true;
        showTime(0);
        _recordDuration = 0;
        delectAudioFile();
        _recordPbg.setVisibility(View.VISIBLE);
        _mediaRecorderHelper.startRecord(getFilePath(), new MediaRecorderHelper.CallBack() {
            // The time the helper reports becomes the clip length that play and commit use.
            public void onSucc(String filePath, long time) {
                _recordPbg.setVisibility(View.GONE);
                hideAnimation();
                SwitchLogger.d(LOG_TAG, "record succ with duration time : " + time);
                _recordDuration = time;
                _playChb.setEnabled(true);
                
                int current = getSecondFromMills(time);
                showTime(current);
                
                _recordChb.setChecked(false);
                _recordChb.setText("按住重新录音");
                Tip.show(AudioRecordActivity.this, "录音成功");
            }
            
            // Ignored until volume and start time are positive. With duration 26400, current is 26
            // and last is 4, so the countdown tip shows; at 30000 last is 0 and the recording
            // ends.
            public void onRecorde(long startTime, long duration, float volume) {
            	if (volume <= 0) {
            	    SwitchLogger.d(LOG_TAG, "onRecord with volume :" + volume + ",do not record");
            	    return;
            	}
            	if (startTime <= 0) {
            	    SwitchLogger.d(LOG_TAG, "onRecord with startTime = " + startTime);
            	    return;
            	}
            	if (showAnimationIfNoShow()) {
                    _recordPbg.setVisibility(View.GONE);
                }
                
                int current = getSecondFromMills(duration);
                showTime(current);
                
                int last = (MAX_SECOND_RECORD / 1000) - current;
                if (last <= 5 && last > 0) {
                    Tip.showAndCoverIfNeed(AudioRecordActivity.this, "还剩" + last +"秒");
                }
                
                if (last <= 0) {
                    SwitchLogger.d(LOG_TAG, "onRecord with last :" + last + ",end the record");
                    endRecord();
                }
                
            }
            // The old file and duration were cleared when recording started, so after a failure
            // play and commit find nothing unless a default clip exists.
            public void onFail(int ret) {
                SwitchLogger.d(LOG_TAG, "record fail with ret : " + ret);
                hideAnimation();
                _recordPbg.setVisibility(View.GONE);
                // 3: recording was shorter than the minimum duration
                if(ret == 3) {
                    Tip.show(AudioRecordActivity.this, "录音时间不可少于2秒哦");
                }
                showTime(0);
                _recordChb.setChecked(false);
                _recordChb.setText("按住录音");
            }
        });
    }
    
    /**
     * The play checkbox label doubles as the time display, in whole seconds followed by a double
     * quote.
     */
    private void showTime(int time) {
        _playChb.setText(time + "\"");
    }
    
    private void endRecord() {
        _mediaRecorderHelper.endRecord();
    }
    
    private String getFilePath() {
        return _audioRecordStrategy.getAbsAudioFilePath();
    }
    
    private void delectAudioFile() {
    	// Zeroing the duration makes play and commit treat the clip as absent.
    	_recordDuration = 0;
        File file = new File(getFilePath());
        if(file.exists()) {
            file.delete();
        }
    }
    
    /**
     * The spinner shows until onPrepared; if neither the recorded file nor a default clip exists,
     * it logs and returns without starting the player.
     */
    private void startPlay() {
        _recordPbg.setVisibility(View.VISIBLE);
        _playChb.setChecked(true);

        String path = getFilePath();
        if (!new File(getFilePath()).exists()) {
            if (null == _defaultAudioPath) {
                SwitchLogger.e(LOG_TAG, "startPlay with record file not exist and defaultFile null");
                return;
            } else {
                path = _defaultAudioPath;
            }
        }
        _mediaPlayerHelper.startPlaying(path, new MediaPlayerHelper.CallBack() {
            @Override
            public void onPrepared() {
                _recordPbg.setVisibility(View.GONE);
                showAnimationIfNoShow();
            }
            @Override
            public void onPlaying(long currentPosition, long allDuration) {
                // The label counts up during playback.
                int current = getSecondFromMills(currentPosition);
                showTime(current);
            }
            @Override
            public void onComplete() {
                // Completion and cancel both restore the full clip length on the label and clear
                // _isCheckToPlay, so the next click starts playback again.
                hideAnimation();
                _playChb.setChecked(false);
                _isCheckToPlay = false;
                int current = getSecondFromMills(_recordDuration);
                showTime(current);
            }
            @Override
            public void onCancel() {
                hideAnimation();
                _playChb.setChecked(false);
                _isCheckToPlay = false;
                int current = getSecondFromMills(_recordDuration);
                showTime(current);
            }
        });
    }
    
    private void cancelPlay() {
        _mediaPlayerHelper.cancelPlaying();
    }
}
