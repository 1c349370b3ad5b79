/*
 * Drives the period settings screen. initDate loads defaults from PeriodModel or today's date,
 * then the remaining setup calls attach click listeners. The dialog callbacks write the shared
 * fields currentYear/Month/Day, cycelDays and durationDays. Submit reads those fields and takes
 * one of two paths. On the first setting it creates a period through initPeriod. Otherwise it
 * updates the model's default cycle and duration. Either path closes the screen with RESULT_OK
 * once saving succeeds.
 */
package com.obrabex.apps.guimiquan.period.setting;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqNumberPickerDialog;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Calendar;
import java.util.Locale;

public class PeriodSettingLogic {

	private final String LOG_TAG = PeriodSettingLogic.class.getSimpleName();
	private PeriodSettingActivity activity = null;
	private PeriodSettingView settingView= null;
	/**
	 * The month is 1-based. These fields stay 0 when the model is already initialised, because no
	 * start date is needed in update mode.
	 */
	private int currentYear = 0;
	private int currentMonth = 0;
	private int currentDay = 0 ;
	private String beforeDay = null;
	/**
	 * Fallback values used until the model supplies defaults or the user picks new ones.
	 */
	private int cycelDays = 28;
	private int durationDays = 5;

	private boolean firstSetting = true;

	private final String tips = "未来的日子不可记录";

    private PeriodSettingLogic(){
        
    }
    public PeriodSettingLogic(PeriodSettingActivity activity,PeriodSettingView settingView,boolean firstSetting){
        this.activity = activity;
        this.settingView = settingView;
        this.firstSetting = firstSetting;
        // initDate may switch firstSetting to false even when the activity passed true, so an
        // initialised model always takes the update path on submit.
        initDate();

        this.submit();
        this.beforeDaySetting();
        this.durationDaysSetting();
        this.allDaysSetting();
    }
	private void initDate(){


		PeriodModel model = PeriodModel.getInstance();
		model.init(activity);
		boolean isInit = model.isInitialize();

		// In this branch the date fields stay 0, so the hidden label is built as "0年0月0日".
		if(isInit){
			settingView.hideBeforeDaySetting();
			firstSetting = false;
			durationDays = model.getDefaultDuration();
			cycelDays = model.getDefaultCyclePeriod();
		}else{
			Calendar calendar = Calendar.getInstance();
			currentYear = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, so 1 is added to keep the fields 1-based.
			currentMonth = calendar.get(Calendar.MONTH) + 1;
			currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		beforeDay = new StringBuilder().append(currentYear).append("年").append(currentMonth).append("月").append(currentDay).append("日").toString();
		settingView.setBeforeDay(beforeDay, true);
		settingView.setDurationDay(durationDays, true);
		settingView.setAlldays(cycelDays, true);
	}

	private void submit(){
		settingView.getSubmitImg().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VDate vDate = VDate.create(currentYear, currentMonth, currentDay);
				// Update mode keeps no date (all 0), so only the first setting checks it.
				if(firstSetting && null == vDate){
					Tip.show(activity, tips);
					return;
				}
				if(firstSetting){
					firstSetting(vDate);
				}else{
					updateSetting();
				}
			}
		});

	}

    private void updateSetting(){
        PeriodModel model = PeriodModel.getInstance();
		model.init(activity);

        // Both setters run before the combined check, so the second is still saved if the first
        // returns false.
        boolean cycleUpdate = model.setDefaultCyclePeriod(cycelDays);
        boolean durationUpdate = model.setDefaultDuration(durationDays);
        // The screen closes only when both updates report success; otherwise it stays open with no
        // message.
        if(cycleUpdate && durationUpdate){
            saveSuccess(false);
        }

		// The event is counted whether or not the update succeeded.
		MtaNewCfg.count(activity, "v180_yima_set");
    }

	private void saveSuccess(boolean isFirstSetting) {
		// Setting a result or finishing is skipped once the activity is already finishing.
		if(null == activity || activity.isFinishing()){
			return;
		}
		Intent intent = new Intent();
		// The extra tells the caller which path produced the result.
		intent.putExtra("setting_result_bool_key", isFirstSetting);
		activity.setResult(PeriodSettingActivity.RESULT_OK,intent);
		SwitchLogger.d(LOG_TAG, "保存数据成功！");
		activity.finish();
	}

	private void firstSetting(VDate vDate){

		PeriodModel model = PeriodModel.getInstance();
		model.init(activity);
		model.initPeriod(vDate, durationDays, cycelDays, new PeriodModel.Callback() {
			@Override
			public void onSucc(VPeriod vPeriod) {
				// Success closes the screen before counting the event, and the count reuses the
				// same event name as updateSetting.
				saveSuccess(true);
				MtaNewCfg.count(activity, "v180_yima_set");
			}

			@Override
			public void onFail(int ret) {
				//开始日期被设置成了未来日期
				if(ret == 14){
					// Any other failure code is ignored and the screen stays open.
					Tip.show(activity, tips);
				}
			}
		});
	}

	private void beforeDaySetting(){
		settingView.getBeforeDayLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingDate();
			}
		});
	}

	private void allDaysSetting(){
		settingView.getAllDaysLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SwitchLogger.d(LOG_TAG, "all days  click");

				GmqNumberPickerDialog numberPickerDialog = new GmqNumberPickerDialog(activity,15,100,28,new GmqNumberPickerDialog.Callback() {

					@Override
					public void onOk(int num) {
						// onOk only updates the field and its label; nothing is saved until
						// submit.
						cycelDays = num;
						settingView.setAlldays(cycelDays, false);
					}

					@Override
					public void onCancel() {
						SwitchLogger.e(LOG_TAG, " AllDay cancel ");
					}
				});
				numberPickerDialog.show();
			}
		});
	}

	private void durationDaysSetting(){
		settingView.getDurationLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchLogger.d(LOG_TAG, "druation days  click");

				GmqNumberPickerDialog numberPickerDialog = new GmqNumberPickerDialog(activity,2,14,5,new GmqNumberPickerDialog.Callback() {

					@Override
					public void onOk(int num) {
						// As with the cycle picker, the chosen value waits in durationDays until
						// submit.
						durationDays = num;
						settingView.setDurationDay(durationDays, false);
					}

					@Override
					public void onCancel() {
						SwitchLogger.e(LOG_TAG, " duration days cancel ");
					}
				});
				numberPickerDialog.show();
			}
		});
	}
	

	private void settingDate(){
		// This calendar only supplies today's date as the picker's initial selection.
		final Calendar calendar = Calendar.getInstance(Locale.CHINA);
		DatePickerDialog date=new DatePickerDialog(activity, 
				new PeriodDateSettingListener(), 
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		date.show();

	}
	
	private class PeriodDateSettingListener implements DatePickerDialog.OnDateSetListener{

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are 0-based; the value is converted to 1-based so it can be
			// compared with today's month.
			int month = monthOfYear+1;
			// Future dates are refused by comparing with today.
			Calendar calendar = Calendar.getInstance();
			// The three tests check year, then month, then day against today. Picking tomorrow
			// within the same month fails the third test, while picking today passes all three.
			if(year>calendar.get(Calendar.YEAR)){
				Tip.show(activity, tips);
			}else if((year==calendar.get(Calendar.YEAR)) && (calendar.get(Calendar.MONTH)+1<month)){
				Tip.show(activity, tips);
			}else if(year==calendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH)+1==month && dayOfMonth>calendar.get(Calendar.DAY_OF_MONTH)){
				Tip.show(activity, tips);
			}else{
				
				// The 3-year limit is measured from now; e.g. in 2020, 2017 and earlier are refused.
				if (year<=calendar.get(Calendar.YEAR)-3) {
					Tip.show(activity, "请选择3年以内的日期");
					return;
				}
				
				
				// These fields are read by the submit handler to build the first period's start
				// date.
				currentYear = year;
				currentMonth = month;
				currentDay = dayOfMonth;
				beforeDay = new StringBuilder().append(currentYear).append("年").append(currentMonth).append("月").append(currentDay).append("日").toString();
				settingView.setBeforeDay(beforeDay, false);
			}
		}
		
	}
}
