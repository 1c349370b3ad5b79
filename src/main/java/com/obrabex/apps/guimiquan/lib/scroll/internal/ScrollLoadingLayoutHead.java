/*
 * Top indicator built like the bottom one, with a different icon and an extra line showing when
 * refreshing last ran. refreshTime starts null, so the time line stays hidden until refreshing has
 * run once. Each refreshing call shows the stored time and then stores the current one. Every
 * state method except refreshDisable checks the disable flag first and, when it is set, hands over
 * to refreshDisable.
 */
package com.obrabex.apps.guimiquan.lib.scroll.internal;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

import java.util.Date;

public class ScrollLoadingLayoutHead extends ScrollLoadingLayout{

	private RelativeLayout container;
	private ImageView icon;
	private TextView tipTextView;
	private TextView timeTextView;
	private final Animation rotateAnimation, resetRotateAnimation;
	/**
	 * Text from the last refreshing call, null before the first; the enabled branches of the state
	 * methods show it after timeString.
	 */
	private String refreshTime = null;
	
	private String timeString;
	private String pullLabel;
	private String refreshingLabel;
	private String releaseLabel;
	private String disableLabel;
	private static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;
	private boolean disable = false;
	
	public ScrollLoadingLayoutHead(Context context, int mode) {
		super(context);
		
		// Prefix placed before refreshTime in the time line.
		timeString = context.getString(R.string.scroll_top_pull_time);
		pullLabel = context.getString(R.string.scroll_top_pull_label);
		refreshingLabel = context.getString(R.string.scroll_top_refreshing_label);
		releaseLabel = context.getString(R.string.scroll_top_release_label);
		disableLabel = context.getString(R.string.scroll_top_disable_label);
		
		// Inflated into this frame, so the views found below live inside it.
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.scroll_header, this);
		
		container = (RelativeLayout)header.findViewById(R.id.LL_loadMore);
		icon = (ImageView) header.findViewById(R.id.IV_loadMoreIcon);
		icon.setBackgroundResource(R.drawable.loading_icon_pull_down);
		tipTextView = (TextView)header.findViewById(R.id.TV_loadMoreState);
		timeTextView = (TextView)header.findViewById(R.id.TV_loadMoreTime);

		tipTextView.setText(pullLabel);
		
        final Interpolator interpolator = new LinearInterpolator();
        // Same pair of rotations as the bottom indicator: 0 to -180 and back about the centre over
        // 150 ms, each holding its end angle.
        rotateAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        rotateAnimation.setFillAfter(true);

        resetRotateAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        resetRotateAnimation.setInterpolator(interpolator);
        resetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        resetRotateAnimation.setFillAfter(true);
	}

	public void setTextColor(int color) {
		tipTextView.setTextColor(color);
	}

	@Override
	public void reset() {
		if(disable) {
			refreshDisable();
		}else {
			container.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading_icon_pull_down);
			tipTextView.setText(pullLabel);
			// Once refreshing has stored a time, the line reads timeString followed by that time;
			// while it is still null, GONE removes the line from the layout.
			if(null != refreshTime) {
				timeTextView.setVisibility(View.VISIBLE);
				timeTextView.setText(timeString + refreshTime);
			}else {
				timeTextView.setVisibility(View.GONE);
			}
		}
	}

	public void pullToRefresh() {
		if(disable) {
			refreshDisable();
		}else {
			container.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading_icon_pull_down);
			tipTextView.setText(pullLabel);
			if(null != refreshTime) {
				timeTextView.setVisibility(View.VISIBLE);
				timeTextView.setText(timeString + refreshTime);
			}else {
				timeTextView.setVisibility(View.GONE);
			}
			// Clearing stops any turn still running, so the reverse turn starts cleanly from -180.
			icon.clearAnimation();
			icon.startAnimation(resetRotateAnimation);
		}
	}
	
	public void releaseToRefresh() {
		if(disable) {
			refreshDisable();
		}else {
			container.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading_icon_pull_down);
			tipTextView.setText(releaseLabel);
			if(null != refreshTime) {
				timeTextView.setVisibility(View.VISIBLE);
				timeTextView.setText(timeString + refreshTime);
			}else {
				timeTextView.setVisibility(View.GONE);
			}
			icon.clearAnimation();
			icon.startAnimation(rotateAnimation);
		}
	}
	
	/**
	 * Runs in place of every other state method while the disable flag is set; it leaves the time
	 * line with whatever visibility it already had.
	 */
	public void refreshDisable() {
		container.setVisibility(View.VISIBLE);
		icon.clearAnimation();
		icon.setVisibility(View.VISIBLE);
		icon.setBackgroundResource(R.drawable.loading);
		// The cast requires R.drawable.loading to be a frame animation.
		AnimationDrawable rocketAnimation = (AnimationDrawable) icon.getBackground();
		rocketAnimation.start();
		tipTextView.setText(refreshingLabel);
	}
	
	
	@Override
	public void enable() {
		disable = false;
	}
	
	@Override
	public void disable() {
		disable = true;
	}

	public void refreshing() {
		if(disable) {
			refreshDisable();
		}else {
			container.setVisibility(View.VISIBLE);
			icon.clearAnimation();
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading);
			AnimationDrawable rocketAnimation = (AnimationDrawable) icon.getBackground();
			rocketAnimation.start();
			tipTextView.setText(refreshingLabel);
			// The time shown here is from the previous refresh, since the current time is only
			// stored afterwards.
			if(null != refreshTime) {
				timeTextView.setVisibility(View.VISIBLE);
				timeTextView.setText(timeString + refreshTime);
			}else {
				timeTextView.setVisibility(View.GONE);
			}
			// Stored after display, so a reset or pull shown after this call reports the time this
			// refresh started.
			refreshTime = getTimeString();
		}
	}
	
	/**
	 * Builds year-month-day hour:minute from the local clock with Date's older getters, which
	 * count years from 1900 and months from 0, hence the +1900 and +1. Hours and minutes are
	 * padded to two digits, so hour 9 and minute 5 give 09:05. Month and day are not padded, so
	 * month index 6 and day 3 give 7-3.
	 */
	private String getTimeString() {
		Date date = new Date(System.currentTimeMillis());
		String hourStr = new StringBuilder().append(date.getHours()).toString();
		if(hourStr.length() < 2) {
			hourStr = "0" + hourStr;
		}
		String minuteStr = new StringBuilder().append(date.getMinutes()).toString();
		if(minuteStr.length() < 2) {
			minuteStr = "0" + minuteStr;
		}
		String timeString = new StringBuilder().append(date.getYear() + 1900)
				.append("-").append(date.getMonth()+1)
				.append("-").append(date.getDate())
				.append(" ").append(hourStr).append(":")
				.append(minuteStr).toString();
		return timeString;
	}
}
