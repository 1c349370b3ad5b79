package com.obrabex.apps.guimiquan.lib.scroll.internal;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

/**
 * Plain helper, not a view, that inflates a footer layout with no parent and hands it out through
 * getView for the caller to attach. It starts blank through setNullFoot, and each state method
 * sets the label and shows or hides a frame-animated icon.
 */
public class ScrollLoadingLayoutVisibleFoot{

	private View view;
	
	private ImageView icon;
	private TextView tipTextView;
	
	
	private String refreshingLabel;
	private String loadingLabel;
	private String loadingFailedLabel;
	private String loadingCompleteLabel;


	public ScrollLoadingLayoutVisibleFoot(Context context) {
		refreshingLabel = context.getString(R.string.scroll_foot_refreshing);
		loadingLabel = context.getString(R.string.scroll_foot_loading);
		loadingFailedLabel = context.getString(R.string.scroll_foot_loading_failed);
		loadingCompleteLabel = context.getString(R.string.scroll_foot_loading_complete);
		
		view = LayoutInflater.from(context).inflate(R.layout.scroll_footer, null);
		icon = (ImageView) view.findViewById(R.id.scroll_foot_icon);
		icon.setBackgroundResource(R.drawable.loading);
		
		tipTextView = (TextView) view.findViewById(R.id.scroll_foot_text);
		
		setNullFoot();
	}


	private void onRefreshing() {
		icon.clearAnimation();
		icon.setVisibility(View.VISIBLE);
		tipTextView.setText(refreshingLabel);
		// The background set in the constructor must be a frame animation for this cast; nothing
		// here replaces it, so every start reuses the same drawable.
		AnimationDrawable rocketAnimation = (AnimationDrawable) icon.getBackground();
		rocketAnimation.start();
	}

	public void onLoading() {
		icon.clearAnimation();
		icon.setVisibility(View.VISIBLE);
		tipTextView.setText(loadingLabel);
		AnimationDrawable rocketAnimation = (AnimationDrawable) icon.getBackground();
		rocketAnimation.start();
	}
	
	public void onComplete() {
		icon.clearAnimation();
		icon.setVisibility(View.GONE);
		tipTextView.setText(loadingCompleteLabel);
	}
	
	public void onFailed() {
		icon.clearAnimation();
		icon.setVisibility(View.GONE);
		tipTextView.setText(loadingFailedLabel);
	}
	
	public void setNullFoot() {
		icon.clearAnimation();
		icon.setVisibility(View.GONE);
		// Empty text with the icon gone leaves the footer in place but showing nothing.
		tipTextView.setText("");
	}
	
	public View getView() {
		return view;
	}


	/**
	 * Also writes the label at once, whatever state the footer is in, so calling it replaces text
	 * shown by another state.
	 */
	public void setCompleteLabel(String no_data_string) {
		loadingCompleteLabel = no_data_string;
		tipTextView.setText(loadingCompleteLabel);
	}
	
}
