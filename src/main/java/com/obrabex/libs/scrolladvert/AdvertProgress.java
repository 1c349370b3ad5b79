/*
 * A row of dot images at the bottom centre, one per advert: setLength builds the dots and
 * setPosition lights the one for the current advert.
 */
package com.obrabex.libs.scrolladvert;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

//Scrolling progress
public class AdvertProgress extends LinearLayout {
	private int progressPointDefault = AdvertConfig.PROGRESS_POINT_DEFAULT;
	private int progressPointSelected = AdvertConfig.PROGRESS_POINT_SELECTED;
	private ImageView[] imageViews = null;
	private int length;
	public AdvertProgress(Context context, int resId1, int resId2) {
		super(context);
		this.progressPointDefault = resId1;
		this.progressPointSelected = resId2;
		this.setGravity(Gravity.BOTTOM | Gravity.CENTER);
	}
	
	public void setLength(int length) {
		this.length = length;
		imageViews = new ImageView[length];
		// Old dots are removed first, so calling setLength again rebuilds the row rather than
		// appending to it.
		AdvertProgress.this.removeAllViews();
		for (int i = 0; i < this.length; i++) {
			imageViews[i] = new ImageView(getContext());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.leftMargin = 8;
			param.bottomMargin = 10;
			imageViews[i].setImageResource(progressPointDefault);
			this.addView(imageViews[i], param);
		}
	}
	
	public void setPosition(int index) {
		// Every dot is reset on each call, so only the given index shows as selected. With length
		// 3 and index 1 the middle dot lights, and an index outside 0..length-1 leaves all dots
		// plain.
		for (int i = 0; i < this.length; i++) {
			if (i == index) {
				imageViews[i].setImageResource(progressPointSelected);
			}
			else {
				imageViews[i].setImageResource(progressPointDefault);
			}
		}
		this.invalidate();
	}
}
