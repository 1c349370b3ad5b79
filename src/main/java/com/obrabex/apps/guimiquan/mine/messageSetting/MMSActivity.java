/*
 * Message settings screen with five toggles. Sound and vibrate read and write
 * SharedPerferencesUtils directly, and the pillow-talk toggle goes through the MMSExtentModel
 * singleton. The two display toggles (gms and period) mirror an MMSModel.DisplaySetting that is
 * shown from local data first and then replaced by the network copy. The display toggles get their
 * listeners only after the network sync answers, so programmatic setChecked calls during loading
 * do not trigger a save.
 */
package com.obrabex.apps.guimiquan.mine.messageSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class MMSActivity extends BaseActivity {

	private static final String LOG_TAG = MMSActivity.class.getSimpleName();
	
	private ToggleButton _gmsBtn;
	private ToggleButton _periodBtn;
	private ToggleButton _pillowTalkBtn;
	private ToggleButton _soundBtn;
	private ToggleButton _vibrateBtn;

	private MMSModel _settingModel;
	/**
	 * Shared by both display listeners, which edit its fields; saveDisplaySetting sends it whole.
	 */
	private MMSModel.DisplaySetting _displaySetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mine_message_setting);
		_settingModel = new MMSModel(this);
		_displaySetting = new MMSModel.DisplaySetting();
		// Must run before initView, because initPillowTalk reads the preferences that init
		// creates.
		MMSExtentModel.instance().init(this.getApplicationContext());
		
		initView();
		getAndDisplay();
	}
	
	private void initView() {
		initBack();
		initPillowTalk();
		initGms();
		initPeriod();
		initSound();
		initVibrate();
	}
	
	private void initPillowTalk() {
		_pillowTalkBtn = (ToggleButton)findViewById(R.id.message_setting_pillow_talk_btn);
		
		// The state is set before the listener is attached, so loading the stored value does not
		// write it back.
		boolean pillowTalkSoundOn = MMSExtentModel.instance().isPillowTalkSoundOn();
		_pillowTalkBtn.setChecked(pillowTalkSoundOn);
		
		_pillowTalkBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					MMSExtentModel.instance().turnPillowTalkSoundOn();
				} else {
					MMSExtentModel.instance().turnPillowTalkSoundOff();
				}
			}
		});
	}
	
	private void updateRemindView() {
		// The sound and vibrate listeners are already attached here. setChecked fires them only
		// when the stored value differs from the button's state, and they then write that same
		// value back.
		_soundBtn.setChecked(SharedPerferencesUtils.initPerferencesUtils(this).getSoundRemindSetting());
		_vibrateBtn.setChecked(SharedPerferencesUtils.initPerferencesUtils(this).getVibrateRemindSetting());
	}
	
	private void updateDisplayView() {
		_gmsBtn.setChecked(_displaySetting.gms);
		_periodBtn.setChecked(_displaySetting.period);
	}
	
	/**
	 * Local values appear at once. The callback may arrive after the user leaves, hence the
	 * isFinishing checks. On error the local values stay shown, but the toggles still become
	 * editable.
	 */
	private void getAndDisplay() {
		updateRemindView();
		_displaySetting = _settingModel.getDisplayLocal();
		updateDisplayView();
		
		_settingModel.syncDisplaySettingFromNetwork(new MMSModel.Callback() {
			@Override
			public void onError() {
				if (isFinishing()) {
					return;
				}
				
				bindGms();
				bindPeriod();
			}
			
			@Override
			public void onComplete(MMSModel.DisplaySetting setting) {
				if (isFinishing()) {
					return;
				}
				
				_displaySetting = setting;
				updateDisplayView();
				
				bindGms();
				bindPeriod();
			}
		});
	}
	
	/**
	 * Without a connection, the change stays only in _displaySetting and the toggles and is not
	 * retried here. Results are only logged, and the toggles are not reverted on failure.
	 */
	private void saveDisplaySetting() {
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.connect_failed);
			return;
		}
		
		_settingModel.saveDisplaySetting(_displaySetting, new MMSModel.Callback() {
			@Override
			public void onError() {
				SwitchLogger.e(LOG_TAG, "save display setting fail");
			}
			
			@Override
			public void onComplete(MMSModel.DisplaySetting setting) {
				SwitchLogger.d(LOG_TAG, "save display setting succ");
			}
		});
	}
	
	private void initGms() {
		_gmsBtn = (ToggleButton)findViewById(R.id.message_setting_gms_btn);
	}
	
	/**
	 * Called after a sync result; setOnCheckedChangeListener replaces any earlier listener on the
	 * button.
	 */
	private void bindGms() {
		_gmsBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SwitchLogger.d(LOG_TAG, "gms on");
					_displaySetting.gms = true;
				} else {
					SwitchLogger.d(LOG_TAG, "gms off");
					_displaySetting.gms = false;
				}
				
				saveDisplaySetting();
			}
		});
	}
	
	private void initPeriod() {
		_periodBtn = (ToggleButton)findViewById(R.id.message_setting_period_btn);
	}
	
	private void bindPeriod() {
		_periodBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SwitchLogger.d(LOG_TAG, "peroid on");
					_displaySetting.period = true;
				} else {
					SwitchLogger.d(LOG_TAG, "peroid off");
					_displaySetting.period = false;
				}
				
				saveDisplaySetting();
			}
		});
	}
	
	private void initSound() {
		_soundBtn = (ToggleButton)findViewById(R.id.message_setting_remind_sound_btn);
		// Writes straight to SharedPerferencesUtils with no network check, unlike the display
		// toggles.
		_soundBtn.setOnCheckedChangeListener(new  ToggleButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPerferencesUtils.initPerferencesUtils(MMSActivity.this).saveSoundRemindSetting(isChecked);
			}
		});
	}

	private void initVibrate() {
		_vibrateBtn = (ToggleButton)findViewById(R.id.message_setting_remind_vibratile_btn);
		_vibrateBtn.setOnCheckedChangeListener(new  ToggleButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPerferencesUtils.initPerferencesUtils(MMSActivity.this).saveVibrateRemindSetting(isChecked);
			}
		});
	}
	
	private void initBack() {
		ImageButton back = (ImageButton)findViewById(R.id.message_setting_title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
