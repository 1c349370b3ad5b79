/*
 * Bottom indicator that inflates a layout into itself and redraws its icon and label on each state
 * call. While the disable flag is set, every state method falls back to refreshDisable, which
 * hides the icon and shows the disable label. Otherwise pullToRefresh and releaseToRefresh turn
 * the icon with a pair of rotations, and refreshing swaps in a frame animation.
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

public class ScrollLoadingLayoutFoot extends ScrollLoadingLayout{
	
	private RelativeLayout container;
	private ImageView icon;
	private TextView tipTextView;
	
	private final Animation rotateAnimation, resetRotateAnimation;
	
	private String pullLabel;
	private String refreshingLabel;
	private String releaseLabel;
	private String disableLabel;
	private static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;
	/**
	 * Set by disable and cleared by enable, and checked first by each state method except
	 * refreshDisable.
	 */
	private boolean disable = false;
	
	public ScrollLoadingLayoutFoot(Context context, int mode) {
		super(context);
		
		pullLabel = context.getString(R.string.scroll_bottom_pull_label);
		refreshingLabel = context.getString(R.string.scroll_bottom_refreshing_label);
		releaseLabel = context.getString(R.string.scroll_bottom_release_label);
		disableLabel = context.getString(R.string.scroll_bottom_disable_label);
		
		// Inflated with this as parent, so the layout's views become children of this frame and
		// the findViewById calls below search them.
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.scroll_header, this);
		
		container = (RelativeLayout)header.findViewById(R.id.LL_loadMore);
		icon = (ImageView) header.findViewById(R.id.IV_loadMoreIcon);
		icon.setBackgroundResource(R.drawable.loading_icon_pull_up);
		tipTextView = (TextView)header.findViewById(R.id.TV_loadMoreState);

		tipTextView.setText(pullLabel);
		
        final Interpolator interpolator = new LinearInterpolator();
        // Turns from 0 to -180 degrees about the icon's centre over 150 ms; fillAfter keeps the
        // icon at -180 until another animation replaces it.
        rotateAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        rotateAnimation.setFillAfter(true);

        // The reverse turn, from -180 back to 0, which pullToRefresh uses to undo the turn left by
        // releaseToRefresh.
        resetRotateAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        resetRotateAnimation.setInterpolator(interpolator);
        resetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        resetRotateAnimation.setFillAfter(true);
	}


	public void setDisableLabel(String disableLabel) {
		this.disableLabel = disableLabel;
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
			icon.setBackgroundResource(R.drawable.loading_icon_pull_up);
			tipTextView.setText(pullLabel);
		}
	}

	@Override
	public void pullToRefresh() {
		if(disable) {
			refreshDisable();
		}else {
			container.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading_icon_pull_up);
			tipTextView.setText(pullLabel);
			// Clearing first stops any rotation still running, so the reverse turn starts from its
			// own -180 angle rather than from mid-turn.
			icon.clearAnimation();
			icon.startAnimation(resetRotateAnimation);
		}
	}
	
	@Override
	public void releaseToRefresh() {
		if(disable) {
			refreshDisable();
		}else {
			container.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading_icon_pull_up);
			tipTextView.setText(releaseLabel);
			icon.clearAnimation();
			icon.startAnimation(rotateAnimation);
		}
	}
	
	@Override
	public void refreshDisable() {
		container.setVisibility(View.VISIBLE);
		icon.setVisibility(View.GONE);
		icon.setBackgroundResource(R.drawable.loading_icon_pull_up);
		tipTextView.setText(disableLabel);
		icon.clearAnimation();
	}
	
	@Override
	public void enable() {
		// Only changes the flag; the view keeps its current look until the next state call redraws
		// it.
		disable = false;
	}
	
	@Override
	public void disable() {
		disable = true;
	}

	@Override
	public void refreshing() {
		if(disable) {
			refreshDisable();
		}else {
			container.setVisibility(View.VISIBLE);
			// The rotation is cleared before the background changes, so the loading frames are not
			// drawn at an angle held over by fillAfter.
			icon.clearAnimation();
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(R.drawable.loading);
			// The cast requires R.drawable.loading to be a frame animation; start begins cycling
			// its frames.
			AnimationDrawable rocketAnimation = (AnimationDrawable) icon.getBackground();
			rocketAnimation.start();
			tipTextView.setText(refreshingLabel);
		}
	}
	
	/**
	 * Exposes the label view so callers can change it directly; the next state call overwrites its
	 * text.
	 */
	public TextView getTipTextView() {
		return tipTextView;
	}
}
