/*
 * Configures a list fragment for forum id 102 through the setData overload that takes no URL, and
 * leaves loading to initData. initData runs the inherited lock, init, cache, refresh and
 * refresh-view calls in that order. Ad clicks are counted under "ad_hot" before the listener
 * reaches super, and activity results go to returnMainEntity with the "mainEntity" key.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.MainSystemItemEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListFragment;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;

import java.util.HashMap;
import java.util.Map;

public class GmsNewFragment extends CommonListFragment {

	@Override
	protected void setData(Bundle savedInstanceState) {
		// Passed as the first argument of super.setData, which defines what it means.
		int reacheRquest = 1;

		Map<String, String> sponParams = new HashMap<String, String>();
		sponParams.put("fid", "102");
		super.setData(reacheRquest, sponParams, true);
	}
	
	@Override
	protected void initData() {
		super.lockFistPullDown();
		super.initData();
		super.showCache();
		super.dataRefresh();
		super.showRefreshView();
	}
	
	@Override
	protected void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		((MainEntityItemClickListener)onItemClickListener).setOnSystemAdClick(new MainEntityItemClickListener.OnSystemAdClick() {
			
			@Override
			public void onClick(MainSystemItemEntity ad) {
				MtaNewCfg.count(getActivity(), "v180_ad_shouye","ad_hot");
			}
		});
		super.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
	}

}
