/*
 * Drives the on-screen tips panel shown while an audio message is recorded. It switches the panel
 * between a preparing spinner, a microphone with a volume level, and a release-to-cancel icon. The
 * panel views are looked up once from the activity's layout, so the activity must already hold
 * that layout when this object is built. A flag set by showUpToCancle makes showRecording ignore
 * volume updates until showSlideToCancel clears it.
 */
package com.obrabex.apps.guimiquan.talk.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

public class TalkAudioRecordView {

	private Activity _activity;
	private View _contentView;
	private ProgressBar _preparePgb;
	private TextView _textView;
	private View _micView;
	private View _cancelView;
	private ImageView _volumeImg;
	/**
	 * True while the cancel icon is showing; it stops showRecording from switching the panel back
	 * to the microphone.
	 */
	private boolean _isShowUpToCancel = false;
	
	public TalkAudioRecordView(Activity activity){
		_activity = activity;
		initView();
	}
	
	private void initView(){
		_contentView = _activity.findViewById(R.id.talk_layout_audio_record);
		_preparePgb = (ProgressBar)_contentView.findViewById(R.id.talk_audio_tips_prepare_progress);
		_textView = (TextView)_contentView.findViewById(R.id.talk_audio_tips_txt);
		_micView = _contentView.findViewById(R.id.talk_audio_tips_mic_layout);
		_cancelView = _contentView.findViewById(R.id.talk_audio_tips_cancel_img);
		_volumeImg = (ImageView)_contentView.findViewById(R.id.talk_audio_tips_mic_volume_img);
		_volumeImg.setImageResource(R.drawable.progress_talk_audio_vioce_1);
	}
	
	public void showPreparing(){
		_preparePgb.setVisibility(View.VISIBLE);
		_micView.setVisibility(View.GONE);
		_cancelView.setVisibility(View.GONE);
		_textView.setText(R.string.talk_audio_tips_preparing);
		showView();
	}
	
	public void showSlideToCancel(){
		_isShowUpToCancel = false;
		logMsg("show record icon slide to cancel");
		_micView.setVisibility(View.VISIBLE);
		_preparePgb.setVisibility(View.GONE);
		_cancelView.setVisibility(View.GONE);
		_textView.setText(_activity.getString(R.string.talk_audio_tips_slide_to_cancel));
		showView();
	}
	
	public void showRecording(float voice){
		if(!_isShowUpToCancel){
			_micView.setVisibility(View.VISIBLE);
			_preparePgb.setVisibility(View.GONE);
			_textView.setText(_activity.getString(R.string.talk_audio_tips_slide_to_cancel));
			// voice is split into five steps of 0.2. For example, 0.5 fails the <0.2 and <0.4
			// tests but passes <0.6, giving the third image. Anything at 0.8 or above, including
			// values over 1, gets the fifth.
			if(voice < 0.2){
				_volumeImg.setImageResource(R.drawable.progress_talk_audio_vioce_1);
			}
			else if(voice < 0.4){
				_volumeImg.setImageResource(R.drawable.progress_talk_audio_vioce_2);
			}
			else if(voice < 0.6){
				_volumeImg.setImageResource(R.drawable.progress_talk_audio_vioce_3);
			}
			else if(voice < 0.8){
				_volumeImg.setImageResource(R.drawable.progress_talk_audio_vioce_4);
			}
			else{
				_volumeImg.setImageResource(R.drawable.progress_talk_audio_vioce_5);
			}
			
			showView();
		}
	}
	
	public void showUpToCancle(){
		_isShowUpToCancel = true;
		logMsg("show record icon up to cancel");
		_cancelView.setVisibility(View.VISIBLE);
		_textView.setVisibility(View.VISIBLE);
		_preparePgb.setVisibility(View.GONE);
		_micView.setVisibility(View.GONE);
		_textView.setText(_activity.getString(R.string.talk_audio_tips_up_to_cancel));
		showView();
	}
	
	public void cancel(){
		logMsg("show record icon cancel");
		// Only the outer panel is hidden; the inner views keep their last state until the next
		// show call sets them.
		_contentView.setVisibility(View.GONE);
	}
	
	private void showView(){		
		_contentView.setVisibility(View.VISIBLE);
		// Consumes every touch on the panel so touches never reach the views underneath while the
		// panel is up.
		_contentView.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
	}
	
	private void logMsg(String msg){
		SwitchLogger.d("TalkAudioRecordView", msg);
	}
}
