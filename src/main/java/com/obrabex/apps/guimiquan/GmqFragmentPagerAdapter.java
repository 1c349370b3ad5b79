package com.obrabex.apps.guimiquan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments, one page per fragment in list order.
 */
public class GmqFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference, so the pager sees any change to the list; it must not change without
	 * notifying the adapter.
	 */
	private List<Fragment> fragmentList;

	public GmqFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks only for positions that have no fragment yet, and gets the
		// list's own instance back.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
