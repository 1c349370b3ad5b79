/*
 * Builds and drives the period home-screen layout for a host Activity. The constructor inflates
 * the layout, caches its widgets, writes today's date and registers itself as click listener on
 * six views. The host pushes state in through setPeriodState, setComingDays and the first-setting
 * show and hide pair. setPeriodState also records the applied state in periodStateCurrent, which
 * onClick reads to decide whether the state image opens settings or the calendar. Navigation
 * starts other screens for result with PeriodIndexActivity's request codes, so the host can tell
 * them apart in onActivityResult.
 */
package com.obrabex.apps.guimiquan.period;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.period.calendar.PeriodDetailActivity;
import com.obrabex.apps.guimiquan.period.setting.PeriodSettingActivity;
import com.obrabex.apps.guimishuo.R;

import java.util.Calendar;
import java.util.Locale;

public class PeriodIndexView implements View.OnClickListener{
	
	/**
	 * PeriodIndexActivity maps model values onto these display states. Only EASY_PREGNANCY shows
	 * the high-pregnancy text, and every other state shows the low one.
	 */
	public static final int PERIOD_STATE_UNSETTING = 0;
	public static final int PERIOD_STATE_SAFE = 1;
	public static final int PERIOD_STATE_MENSTRUACTION = 2;
	public static final int PERIOD_STATE_EASY_PREGNANCY = 3;
	
	private View view = null;
	private Activity activity = null;
	private TextView comingTips = null;
	private TextView comingDay = null;
	private TextView pregpnancyLow = null;
	private ImageView periodState = null;
	private TextView pregpnancyHigh = null;
	private RelativeLayout calendarDetail = null;
	private RelativeLayout firstSetting = null;
	private TextView updateSetting = null;
	/**
	 * Starts unset, so a tap on the state image before any update opens the first-setting screen.
	 */
	private int periodStateCurrent = PERIOD_STATE_UNSETTING;
	
	public PeriodIndexView(Activity activity) {
		this.activity = activity;
		
		// Inflated without a parent; the host passes the root from getView to setContentView.
		view = LayoutInflater.from(activity).inflate(R.layout.activity_period_index, null);
		
		final ImageButton backBtn =  (ImageButton) view.findViewById(R.id.period_index_title_btn_back);
		final TextView titleData = (TextView) view.findViewById(R.id.period_index_today_date);
		comingTips = (TextView) view.findViewById(R.id.period_coming_tips);
		comingDay = (TextView) view.findViewById(R.id.period_coming_days);
		periodState = (ImageView) view.findViewById(R.id.period_state);
		pregpnancyHigh = (TextView) view.findViewById(R.id.period_pregnancy_high);
		pregpnancyLow = (TextView) view.findViewById(R.id.period_pregnancy_low);
		
		calendarDetail = (RelativeLayout) view.findViewById(R.id.period_index_calendar_detail);
		firstSetting = (RelativeLayout) view.findViewById(R.id.period_index_setting);
		updateSetting = (TextView) view.findViewById(R.id.period_index_update_setting);
		
		final LinearLayout helpExplain = (LinearLayout) view.findViewById(R.id.period_index_help_explain);
		final String content = activity.getResources().getString(R.string.period_update_setting);
		// The string is wrapped in <u> so Html.fromHtml renders it underlined, like a link.
		updateSetting.setText(Html.fromHtml("<u>" + content + "</u>"));
		titleData.setText(todayDate());
		
		helpExplain.setOnClickListener(this);
		calendarDetail.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		updateSetting.setOnClickListener(this);
		firstSetting.setOnClickListener(this);
		periodState.setOnClickListener(this);
	}
	
	public View getView(){
		return view;
	}
	
	public void showPregnancyLow(){
		pregpnancyHigh.setVisibility(View.GONE);
		pregpnancyLow.setVisibility(View.VISIBLE);
	}
	public void showPregnancyHigh(){
		pregpnancyHigh.setVisibility(View.VISIBLE);
		pregpnancyLow.setVisibility(View.GONE);
	}
	
	/**
	 * Exact inverse of showFirstSetting for the same three views: the setup panel gives way to the
	 * update link and the calendar entry.
	 */
	public void hideFirstSetting(){
		firstSetting.setVisibility(View.GONE);
		updateSetting.setVisibility(View.VISIBLE);
		calendarDetail.setVisibility(View.VISIBLE);
	}
	
	public void showFirstSetting(){
		firstSetting.setVisibility(View.VISIBLE);
		updateSetting.setVisibility(View.GONE);
		calendarDetail.setVisibility(View.GONE);
		// Also resets the image, tip and day text, so no state from an earlier update stays on
		// screen.
		setPeriodState(PERIOD_STATE_UNSETTING);
	}
	
	public void setComingDays(String days){
		comingDay.setText(days);
	}
	
	public void setPeriodState(int state){
		// Reset first, so any value outside the four constants is recorded as unset, matching the
		// default image and tip. For example, state 5 gives the unsetting drawable, the
		// period_index_coming tip and periodStateCurrent 0, but the day text is left unchanged,
		// because the placeholder below needs exactly PERIOD_STATE_UNSETTING.
		periodStateCurrent = PERIOD_STATE_UNSETTING;
		int stateResId = 0;
		int stateComingTip = 0;
		switch (state) {
		case PERIOD_STATE_MENSTRUACTION:
			stateResId = R.drawable.period_state_menstruaction;
			stateComingTip = R.string.period_index_coming;
			periodStateCurrent = PERIOD_STATE_MENSTRUACTION;
			break;
		case PERIOD_STATE_SAFE:
			stateResId = R.drawable.period_state_safe;
			stateComingTip = R.string.period_index_next_coming;
			periodStateCurrent = PERIOD_STATE_SAFE;
			break;
		case PERIOD_STATE_EASY_PREGNANCY:
			stateResId = R.drawable.period_state_easy_pregnancy;
			stateComingTip = R.string.period_index_next_coming;
			periodStateCurrent = PERIOD_STATE_EASY_PREGNANCY;
			break;
		default:
			stateResId = R.drawable.period_state_unsetting;
			stateComingTip = R.string.period_index_coming;
			break;
		}
		// Chooses which of the two mutually exclusive pregnancy texts is visible.
		if (state == PERIOD_STATE_EASY_PREGNANCY) {
			showPregnancyHigh();
		} else {
			showPregnancyLow();
		}
		periodState.setImageResource(stateResId);
		// Menstruation and unset use period_index_coming, while safe and easy-pregnancy use
		// period_index_next_coming.
		comingTips.setText(activity.getResources().getString(stateComingTip));
		// A caller that sets the day count afterwards overwrites this placeholder.
		if (state == PERIOD_STATE_UNSETTING) {
			final String temp = activity.getResources().getString(R.string.period_unsetting_sign);
			comingDay.setText(temp);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.period_index_title_btn_back:
			if (activity != null) {
				activity.finish();
			}
			break;
		case R.id.period_state:
			// The state image doubles as an entry point: with no state applied it opens first
			// setup, otherwise the calendar.
			if (periodStateCurrent == PERIOD_STATE_UNSETTING) {
				startPeriodSetting(true);
			} else {
				startPeriodDetail();
			}
			break;
		case R.id.period_index_setting:
			startPeriodSetting(true);
			break;
		case R.id.period_index_calendar_detail:
			startPeriodDetail();
			break;
		case R.id.period_index_update_setting:
			startPeriodSetting(false);
			break;
		case R.id.period_index_help_explain:
			// Opens the help page with a fixed title and records a usage count event.
			startH5Activity(H5URLConfig.PERIOD_HELP_URL,"使用帮助");
			MtaNewCfg.count(activity, "v190_yima_useguide_click");
			break;
		default:
			break;
		}
	}
	
	public void startH5Activity(String url,String title){
		final Intent intent = new Intent(activity,H5Activity.class);
		intent.putExtra(H5Activity.INTENT_URL, url);
		intent.putExtra(H5Activity.INTENT_TITLE, title);
		activity.startActivity(intent);
	}
	
	public void startPeriodDetail(){
		// Does nothing once the host is finishing. PeriodIndexActivity also calls this directly
		// after a first-setting result.
		if (activity == null || activity.isFinishing() ) {
			return;
		}
		final Intent intent = new Intent(activity,PeriodDetailActivity.class);
		activity.startActivityForResult(intent,PeriodIndexActivity.REQUEST_CODE_CALENDAR);
	}
	
	private void startPeriodSetting(boolean isFirstSetting){
		if (activity == null || activity.isFinishing() ) {
			return;
		}
		final Intent intent = new Intent(activity,PeriodSettingActivity.class);
		// The flag is passed under a literal key. It is true for the setup panel and for the state
		// image while unset, and false for the update link.
		intent.putExtra("bool_first_setting_key", isFirstSetting);
		activity.startActivityForResult(intent,PeriodIndexActivity.REQUEST_CODE_SETTING);
	}
	public ImageView getPeriodState(){
		return periodState;
	}
	
	/**
	 * Month gets +1 because Calendar.MONTH is zero-based, so index 0 shows as 1. The text is
	 * year年month月day日, then three spaces and the weekday name.
	 */
	private String todayDate(){
		final Calendar calendar = Calendar.getInstance(Locale.CHINA);
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH) + 1;
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		final int weakday = calendar.get(Calendar.DAY_OF_WEEK);
		
		final String date = year + "年" + month + "月" + day + "日   " + dayOfWeek(weakday);
		return date;
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK values 1 (Sunday) through 7 (Saturday) to Chinese weekday names;
	 * any other value yields an empty string.
	 */
	private String dayOfWeek(int dayOfWeek){
		String day = "";
		switch (dayOfWeek) {
		case 1:
			day = "星期日";
			break;
		case 2:
			day = "星期一";
			break;
		case 3:
			day = "星期二";
			break;
		case 4:
			day = "星期三";
			break;
		case 5:
			day = "星期四";
			break;
		case 6:
			day = "星期五";
			break;
		case 7:
			day = "星期六";
			break;
		default:
			break;
		}
		return day;
	}
}
