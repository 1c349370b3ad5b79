/*
 * Runs the period-tracking home screen. onCreate builds a PeriodIndexView and the loading-tips
 * overlay, then init syncs the shared PeriodModel singleton from the network and refreshes from
 * local model state whether the sync succeeds or fails. updateIndexView turns the model's state
 * for today into one of the view's display states plus a day count. Results from the setting and
 * calendar screens trigger another refresh, and onDestroy pushes data back and releases the
 * singleton.
 */
package com.obrabex.apps.guimiquan.period;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Calendar;
import java.util.Locale;

public class PeriodIndexActivity extends BaseActivity {
	private PeriodIndexView indexView = null;
	/**
	 * Stays null if construction throws in initDataTips, which is why showLoading and hideLoading
	 * check it first.
	 */
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
	private final String LOG_TAG = PeriodIndexActivity.class.getSimpleName();
	/**
	 * PeriodIndexView starts the setting and calendar screens with these codes, and
	 * onActivityResult tells the two results apart by them.
	 */
	public static final int REQUEST_CODE_SETTING = 9999;
	public static final int REQUEST_CODE_CALENDAR = 9998;
	/**
	 * Boolean extra read from the setting screen's result; true sends the user on to the detail
	 * calendar instead of refreshing this screen.
	 */
	public static final String PERIOD_SETTING_RESULT_BOOL_KEY = "setting_result_bool_key";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		indexView = new PeriodIndexView(this);
		setContentView(indexView.getView());
		// Must run before init, because init calls showLoading, which needs the tips business
		// already built.
		initDataTips();
		init();
	}
	
	private void initDataTips(){
		View dataTipsView = findViewById(R.id.period_index_layout_tips);
		try {
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(dataTipsView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showLoading(){
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.showLoading();
		}
	}
	private void hideLoading(){
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.hide();
		}
	}
	
	
	public void init(){
		final PeriodModel model = PeriodModel.getInstance();
		model.init(this);
		showLoading();
		// Both callbacks end the same way, so a failed sync still renders whatever the model holds
		// locally.
		model.synDataFromNetWork(new PeriodModel.NetCallBack() {
			
			@Override
			public void onSucc() {
				hideLoading();
				initData(model);
			}
			
			@Override
			public void onFail() {
				SwitchLogger.e(LOG_TAG, " GET FAIL。。。");
				hideLoading();
				initData(model);
			}
		});
	}
	
	private void initData(PeriodModel model){
		final boolean isInit = model.isInitialize();
		SwitchLogger.d(LOG_TAG, "isInit：" + isInit);
		// When the model is not initialized, the view is left as inflated.
		if (isInit) {
			updateIndexView();
		}
	}
	
	private void updateIndexView(){
		// Hidden first and shown again below if the model is not initialized, so either branch
		// ends with the right panels visible.
		indexView.hideFirstSetting();
		final Calendar calendar = Calendar.getInstance(Locale.CHINA);
		final int currentYear = calendar.get(Calendar.YEAR);
		final int currentMonth = calendar.get(Calendar.MONTH) + 1;
		final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		SwitchLogger.d(LOG_TAG, " currentTime：" + currentYear + "年" + currentMonth + "月" + currentDay + "日");
		
		final PeriodModel model = PeriodModel.getInstance();
		model.init(this);
		final boolean isInit = model.isInitialize();
		if (!isInit) {
			indexView.showFirstSetting();
		} else {
			// Stays 0 when VDate.create returns null, which falls to the default case and shows
			// the unset state.
			int periodState = 0;
			final VDate tempDate = VDate.create(currentYear, currentMonth, currentDay);
			if (tempDate != null) {
				periodState = model.getPeriodState(tempDate);
			}
			// map the model's day state to the index view's display state
			int periodStateTips = PeriodIndexView.PERIOD_STATE_UNSETTING;
			switch (periodState) {
			case 7:
				periodStateTips = PeriodIndexView.PERIOD_STATE_MENSTRUACTION;
				break;
			case 8:
				periodStateTips = PeriodIndexView.PERIOD_STATE_SAFE;
				break;
			case 9:
				periodStateTips = PeriodIndexView.PERIOD_STATE_EASY_PREGNANCY;
				break;
			default:
				break;
			}
			// "？" remains when the state is unset or the model returns -1 for the day count.
			String comingDay = "？";
			// During menstruation the number comes from getPeriodTime; in the safe or
			// easy-pregnancy state it comes from getTimeToLastPeriod. For example, a safe state
			// with getTimeToLastPeriod returning 12 shows "12".
			if (periodStateTips == PeriodIndexView.PERIOD_STATE_MENSTRUACTION) {
				final int time = model.getPeriodTime(currentYear, currentMonth, currentDay);
				if (time != -1) {
					comingDay = "" + time;
				}
			} else {
				if (periodStateTips == PeriodIndexView.PERIOD_STATE_UNSETTING) {
					comingDay = "？";
				} else {
					final int time = model.getTimeToLastPeriod(currentYear, currentMonth, currentDay);
					if (time != -1) {
						comingDay = time + "";
					}
				}
			}
			
			// Order matters: for the unset state, setPeriodState writes its own placeholder into
			// the day text, which setComingDays then replaces with "？".
			indexView.setPeriodState(periodStateTips);
			indexView.setComingDays(comingDay);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The instance is initialized again before uploading, and destroy comes only after the
		// upload call.
		final PeriodModel model = PeriodModel.getInstance();
		model.init(this);
		model.synDataToNetWork();
		PeriodModel.destroy();
		
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SwitchLogger.d(LOG_TAG, "requestCode：" + requestCode + " resultCode :" + resultCode );
		// A first-setting result returns early without refreshing. A missing intent or a false
		// flag falls through to a refresh, and results other than RESULT_OK are ignored.
		if (requestCode == REQUEST_CODE_SETTING && resultCode == RESULT_OK) {
			if (data != null) {
				boolean isFirstSetting = data.getBooleanExtra(PERIOD_SETTING_RESULT_BOOL_KEY, false);
				SwitchLogger.d(LOG_TAG, "requestCode：" + requestCode + " resultCode :" + resultCode+ "，是否正进入：" + isFirstSetting);
				if (isFirstSetting) {
					if (indexView != null) {
						indexView.startPeriodDetail();
					}
					return;
				}
			}
			updateIndexView();
		} else if (requestCode == REQUEST_CODE_CALENDAR && resultCode == RESULT_OK) {
			updateIndexView();
		} 
	}
}
