/*
 * Settings screen for the period feature. It builds the view, reads whether this is the first
 * setting from the launching intent, and hands both to PeriodSettingLogic. PeriodSettingLogic then
 * registers all listeners. The logic object is not stored in a field; its registered click
 * listeners keep it reachable.
 */
package com.obrabex.apps.guimiquan.period.setting;

import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.BaseActivity;

public class PeriodSettingActivity extends BaseActivity {

	public static final String BOOL_FIRST_SETTING_KEY = "bool_first_setting_key";
	private PeriodSettingView settingView = null;
	private boolean firstSetting = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		settingView = new PeriodSettingView(this);
		setContentView(settingView.getView());
		// This must run after settingView exists because it may hide a section. It must also run
		// before the logic is created, so the flag passed on reflects the intent extra.
		initIntent();
		new PeriodSettingLogic(this,settingView,firstSetting);
	}

	private void initIntent(){
		Intent intent = getIntent();
		if(null != intent){
			// When the extra is absent, the current value (true) is kept.
			firstSetting = intent.getBooleanExtra(BOOL_FIRST_SETTING_KEY, firstSetting);
			if(!firstSetting){
				//如果不是第一次设置，则隐藏某日来月经设置模块
				settingView.hideBeforeDaySetting();
			}
		}
	}	
}
