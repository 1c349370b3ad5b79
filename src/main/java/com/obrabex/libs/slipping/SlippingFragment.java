/*
 * Wires a pager and a tab group together once initFragment is called: it gives the pager an
 * adapter over the fragment list, then links each tab tap to a page and each page change to a tab.
 * Tabs and pages are matched by position, and bounds checks ignore any tab or page that has no
 * partner.
 */
package com.obrabex.libs.slipping;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties a ViewPager of fragments to a RadioGroup of tabs: the i-th RadioButton of the group shows
 * the i-th fragment, and swiping to a page checks its button. The group's own checked-change
 * listener is left to the caller.
 */
public class SlippingFragment {

	private FragmentActivity activity;
	private List<Fragment> fragments;

	public SlippingFragment(FragmentActivity activity, List<Fragment> fragments) {
		this.activity = activity;
		this.fragments = fragments;
	}

	public void initFragment(final ViewPager viewPager, RadioGroup radioGroup) {
		final List<RadioButton> buttons = new ArrayList<RadioButton>();
		// Only RadioButton children count, so another view between them does not shift the
		// positions: the second RadioButton still shows fragment 1 even if it is the group's third
		// child.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			View child = radioGroup.getChildAt(i);
			if (child instanceof RadioButton) {
				buttons.add((RadioButton) child);
			}
		}

		viewPager.setAdapter(new SlippingFragmentPagerAdapter(activity.getSupportFragmentManager(), fragments));

		for (int i = 0; i < buttons.size(); i++) {
			final int index = i;
			buttons.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With more tabs than fragments the extra tabs do nothing; for example, with
					// four tabs and three fragments, tapping the fourth tab leaves the page as it
					// is.
					if (index < fragments.size()) {
						viewPager.setCurrentItem(index);
					}
				}
			});
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position < buttons.size()) {
					buttons.get(position).setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The listener only reacts to later page changes, so the tab of the page already shown is
		// checked here.
		if (!buttons.isEmpty() && !fragments.isEmpty()) {
			int current = viewPager.getCurrentItem();
			if (current < buttons.size()) {
				buttons.get(current).setChecked(true);
			}
		}
	}
}
