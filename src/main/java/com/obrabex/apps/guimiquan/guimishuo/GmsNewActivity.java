/*
 * Shows the "最新帖子" list for forum id 102 as a list activity of type 1, doing all configuration and
 * loading inside setData: lock, configure, show cache, refresh, show the refresh view. System-ad
 * clicks are counted under "ad_hot", and activity results go to returnMainEntity with the
 * "mainEntity" key.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.MainSystemItemEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListActivity;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;

import java.util.HashMap;
import java.util.Map;

public class GmsNewActivity extends CommonListActivity{
	
	@Override
	protected void setData() {
		int type = 1;
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", "102");
		super.lockFistPullDown();
		super.setData("最新帖子", params, type, true);
		super.showCache();
		super.dataRefresh();
		super.showRefreshView();
	}
	
	/**
	 * The cast requires a MainEntityItemClickListener; any other type throws ClassCastException
	 * before super sees it.
	 */
	@Override
	protected void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		((MainEntityItemClickListener)onItemClickListener).setOnSystemAdClick(new MainEntityItemClickListener.OnSystemAdClick() {
			
			@Override
			public void onClick(MainSystemItemEntity ad) {
				MtaNewCfg.count(GmsNewActivity.this, "v180_ad_shouye", "ad_hot");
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
