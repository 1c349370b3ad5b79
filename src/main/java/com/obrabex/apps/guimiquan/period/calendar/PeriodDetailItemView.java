/*
 * Inflates one calendar cell layout and keeps references to its parts for the adapter. The thick
 * or normal top line and the bottom line are switched through the show and hide methods. The
 * setters replace only the held references and leave the inflated layout unchanged.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

public class PeriodDetailItemView {

	private View view;
	
	private ImageView leftIcon;
	
	private ImageView rightIcon;
	
	private TextView today;
	
	private TextView day;
	
	private RelativeLayout content;
	
	private ImageView top           = null;
	private ImageView bottom        = null;
	
	public PeriodDetailItemView( Context context ) {
		// The context must be an Activity; any other Context throws a ClassCastException here.
		Activity activity = (Activity)context;
		view = activity.getLayoutInflater().inflate(R.layout.item_period_detail, null);
		leftIcon = (ImageView)view.findViewById( R.id.item_period_left_icon );
		rightIcon = (ImageView)view.findViewById( R.id.item_period_right_icon );
		today = (TextView)view.findViewById( R.id.item_period_leftday );
		day = (TextView)view.findViewById( R.id.item_period_day );
		content = (RelativeLayout)view.findViewById( R.id.item_period_parent );
		top     = (ImageView)view.findViewById( R.id.period_item_top );
		bottom  = (ImageView)view.findViewById( R.id.period_item_bottom );
	}
	
	public void hideBottomLine(){
	    // GONE also frees the line's space, so the cell height differs between the last seven
	    // cells and the others.
	    bottom.setVisibility( View.GONE );
	}
	
	public void showBottomLine(){
	    bottom.setVisibility( View.VISIBLE );
	}
	
	/**
	 * Both top-line states use the same ImageView and only swap its background drawable.
	 */
	public void showTopThick(){
	    top.setBackgroundResource( R.drawable.period_thick_line );
	}
	
	public void hiteTopThick(){
	    top.setBackgroundResource( R.drawable.period_detail_line );
	}
	
	public RelativeLayout getContent() {
		return content;
	}
	
	public View getView() {
		return view;
	}

	public ImageView getLeftIcon() {
		return leftIcon;
	}

	/**
	 * Replacing the reference makes the adapter style the new view rather than the one inside the
	 * inflated layout.
	 */
	public void setLeftIcon(ImageView leftIcon) {
		this.leftIcon = leftIcon;
	}

	public ImageView getRightIcon() {
		return rightIcon;
	}

	public void setRightIcon(ImageView rightIcon) {
		this.rightIcon = rightIcon;
	}

	public TextView getToday() {
		return today;
	}

	public void setToday(TextView today) {
		this.today = today;
	}

	public TextView getDay() {
		return day;
	}

	public void setDay(TextView day) {
		this.day = day;
	}
}
