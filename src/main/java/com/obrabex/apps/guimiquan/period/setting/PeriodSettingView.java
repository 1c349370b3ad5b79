/*
 * Builds the period settings screen from a layout for a given activity and exposes its pieces to
 * the caller. The constructor inflates the layout and caches every widget that the setters and
 * getters use, so it must run before any of them. Only the back button gets a listener here, and
 * it finishes the activity. The setters write a value into one of three text fields, using the
 * description color when the value is a default and the content color otherwise. Callers get the
 * root view, the save button and the three row layouts through getters, so they can place the
 * screen and attach their own handlers.
 */
package com.obrabex.apps.guimiquan.period.setting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

public class PeriodSettingView implements View.OnClickListener {
	private Activity activity	=	null;
	private	View	view	=	null;
	private	ImageButton	submitBtn	=	null;
	private	RelativeLayout	beforeDayLayout	=	null;
	private	RelativeLayout	durationLayout	=	null;
	private	RelativeLayout	allDaysLayout	=	null;
	private	TextView	beforeDayText	=	null;
	private	TextView	durationText	=	null;
	private	TextView	allDaysText	=	null;
	private TextView	beforeDayExplain	=	null;
	
	/**
	 * Private so that every instance carries an activity, which the setters and the back handler
	 * need.
	 */
	private PeriodSettingView(){
		
	}
	
	public PeriodSettingView(Activity activity){
		this.activity = activity;
		// Inflated with no parent; the caller places the result it gets from getView.
		view = LayoutInflater.from(activity).inflate(R.layout.activity_period_setting, null);
		
		ImageButton backBtn = (ImageButton)view.findViewById(R.id.period_setting_title_btn_back);
		submitBtn=(ImageButton)view.findViewById(R.id.period_edit_title_btn_save);
		beforeDayLayout=(RelativeLayout)view.findViewById(R.id.period_before_day_layout);
		durationLayout=(RelativeLayout)view.findViewById(R.id.period_duration_days_layout);
		allDaysLayout=(RelativeLayout)view.findViewById(R.id.period_all_days_layout);
		beforeDayText=(TextView)view.findViewById(R.id.period_before_day_content);
		durationText=(TextView)view.findViewById(R.id.period_duration_days_content);
		allDaysText=(TextView)view.findViewById(R.id.period_all_day_content);
		beforeDayExplain=(TextView)view.findViewById(R.id.period_before_day_text);
		// Only the back button is wired here; save and row clicks are left to whoever takes those
		// views from the getters.
		backBtn.setOnClickListener(this);
	}

	public void setBeforeDay(String beforeDay,boolean isDef){
		int color;
		if(isDef){
			color = R.color.text_color_desc;	
		}else{
			color = R.color.text_color_content;	
		}
		// Turns the chosen resource id into an actual color value; the variable holds an id before
		// this line and a color after it.
		color = activity.getResources().getColor(color);
		beforeDayText.setTextColor(color);
		beforeDayText.setText(beforeDay);
	}
	
	public void setDurationDay(int durationDay,boolean isDef){
		int color;
		if(isDef){
			color = R.color.text_color_desc;	
		}else{
			color = R.color.text_color_content;	
		}
		color = activity.getResources().getColor(color);
		durationText.setTextColor(color);
		// Shows the number followed by the 天 unit, so 5 becomes "5天".
		durationText.setText(durationDay+"天");
	}
	
	public void setAlldays(int allDays,boolean isDef){
		int color ;
		if(isDef){
			color = R.color.text_color_desc;	
		}else{
			color = R.color.text_color_content;	
		}
		color = activity.getResources().getColor(color);
		allDaysText.setTextColor(color);
		allDaysText.setText(allDays+"天");
	}
	
	/**
	 * Hides both the row and its explanation text, so no caption is left without its row.
	 */
	public void hideBeforeDaySetting(){
		beforeDayLayout.setVisibility(View.GONE);
		beforeDayExplain.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.period_setting_title_btn_back:
			if(activity != null){
				activity.finish();
			}
			break;
		default:
			break;
		}
	}
	
	
    public View getView(){
    	return this.view;
    }
    
    /**
     * Returned as ImageView, the supertype of the stored ImageButton.
     */
    public ImageView getSubmitImg(){
    	return this.submitBtn;
    }

	public RelativeLayout getBeforeDayLayout() {
		return beforeDayLayout;
	}

	public RelativeLayout getDurationLayout() {
		return durationLayout;
	}

	public RelativeLayout getAllDaysLayout() {
		return allDaysLayout;
	}

}
