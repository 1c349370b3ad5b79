/*
 * Splash screen that opens the next screen after a 1.8-second delay by calling WelcomeLogic.
 * onCreate keeps a fixed order: the custom host is applied to ServerCfg.HOST, then the open_app
 * report is sent, then the SDKs start and the shortcut is created, and only after that is the
 * delayed jump scheduled. The timer is cancelled in onDestroy, and MTA statistics are notified on
 * pause and resume.
 */
package com.obrabex.apps.guimiquan;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.push.PushUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {

	/**
	 * Delay in milliseconds before WelcomeLogic.jump runs.
	 */
	private final static long SLEEP_TIME = 1800;
	
	private WelcomeLogic _welcomeLogic ;

	private Timer _timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		// Called before any other step so that it applies to the logging done by everything after
		// it.
		SwitchLogger.setPrintLog(false);
		
		DeviceInfo.printDeviceInfo(this, "DeviceInfo");
		
		// Must run before initView, because both the open_app URL and the single ReportDeviceInfo
		// instance created there read ServerCfg.HOST.
		initCustomHost();
		
		_welcomeLogic = new WelcomeLogic(this);
		initView();
		// Runs before jumpDelay schedules the jump, so the push and stats SDKs are set up before
		// the next screen opens.
		_welcomeLogic.initSdk();
		_welcomeLogic.createShortCut();
		
		jumpDelay();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (_timer != null) {
            _timer.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        StatService.onResume(this);
        
        // Clears every notification each time the splash becomes visible.
        PushUtil.clearAllNotification(this);
    }
    
	private void initView(){
		initEnvironmentTextView();
		
		ReportDeviceInfo.initDeviceInfo().reportDeviceInfo(this,ReportDeviceInfo.report_open_app);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for the back key without calling the superclass, so the default back
		// handling in onKeyDown is skipped during the delay.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void jumpDelay(){
		// TimerTask runs on a background thread, so jump starts activities off the UI thread; the
		// timer is cancelled if the activity is destroyed first.
		_timer = new Timer();
		// Schedules a single run, not a repeating one.
		_timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				_welcomeLogic.jump();
			}
		}, SLEEP_TIME);
	}
	
    /**
     * 正式环境不显示，其它环境显示title
     */
    private void initEnvironmentTextView(){
        TextView env = (TextView)this.findViewById(R.id.welcome_txt_environment);
        // OFFICIAL_ENV hides the label; the other environments select a label; any other value
        // shows an empty visible label.
        if (ReleaseConfig.CURR_ENV == ServerCfg.OFFICIAL_ENV) {
            env.setVisibility(View.GONE);
            return;
        }
        env.setVisibility(View.VISIBLE);
        switch (ReleaseConfig.CURR_ENV) {
        case ServerCfg.TEST_ENV:
            env.setText(R.string.environment_test);
            break;
        case ServerCfg.PRE_ENV:
            env.setText(R.string.environment_pre_release);
            break;
        case ServerCfg.DEV_ENV:
            env.setText(R.string.environment_dev);
            break;
        case ServerCfg.CUSTOM_ENV:
        	env.setText("自定义host");
        	break;
        default:
            break;
        }
    }
    
    private void initCustomHost(){
    	if(ReleaseConfig.CURR_ENV == ServerCfg.CUSTOM_ENV){
    		String host = SharedPerferencesUtils.initPerferencesUtils(this).getCustomHost();
    		ServerCfg.HOST = "http://" + host;
    		Tip.show(this, "host = " + ServerCfg.HOST);
    	}
    }




}
