package com.obrabex.libs.pictureBrowser;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

/**
 * The views of a PictureBrowser's screen: the pager, the "n/total" text and the "more" button.
 */
public class PictureBrowserViewEntity {

	private ViewPager viewPager;
	private TextView currentText;
	private Button moreBtn;

	/**
	 * The getters are package-private, so only code in this package reaches these views through
	 * the entity.
	 */
	public PictureBrowserViewEntity(ViewPager viewPager, TextView currentText, Button moreBtn) {
		this.viewPager = viewPager;
		this.currentText = currentText;
		this.moreBtn = moreBtn;
	}

	ViewPager getViewPager() {
		return viewPager;
	}

	TextView getCurrentText() {
		return currentText;
	}

	Button getMoreBtn() {
		return moreBtn;
	}
}
