/*
 * Configures a list fragment for forum id 103 through the setData overload that takes no URL.
 * initData then loads it through the inherited lock, init, cache, refresh and refresh-view calls.
 * System-ad clicks in the list are counted under "ad_hot", and activity results go to
 * returnMainEntity with the "mainEntity" key.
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

public class GmsHotFragment extends CommonListFragment {

	@Override
	protected void setData(Bundle savedInstanceState) {
		int reacheRquest = 1;

		Map<String, String> sponParams = new HashMap<String, String>();
		sponParams.put("fid", "103");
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
	
	/**
	 * The cast requires a MainEntityItemClickListener; any other listener type throws
	 * ClassCastException.
	 */
	@Override
	protected void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		((MainEntityItemClickListener)onItemClickListener).setOnSystemAdClick(new MainEntityItemClickListener.OnSystemAdClick() {
			
			@Override
			public void onClick(MainSystemItemEntity ad) {
				MtaNewCfg.count(getActivity(), "v180_ad_shouye", "ad_hot");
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
