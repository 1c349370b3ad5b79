/*
 * Sets up the shared list fragment to load a topic list and counts analytics events when system ad
 * items are clicked.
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

/** 贵觅说话题数据
 * */
public class GmsTopicFragment extends CommonListFragment{
	
	@Override
	protected void setData(Bundle savedInstanceState){
		// Gives the base class a fixed fid parameter of 107 and request code 2, with true as the
		// third argument.
		Map<String,String> params = new HashMap<String, String>();
		params.put("fid", "107");
		int ad_request_code = 2;
		super.setData(ad_request_code, params, true);

	}
	@Override
	protected void initData(){
		// The order is: lock the first pull-down, set up the base data, show cached rows, start a
		// network refresh, then show the refresh indicator.
		super.lockFistPullDown();
		super.initData();
		super.showCache();
		super.dataRefresh();
		super.showRefreshView();
	}
	
	@Override
	protected void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		((MainEntityItemClickListener)l).setOnSystemAdClick(new MainEntityItemClickListener.OnSystemAdClick() {

			@Override
			public void onClick(MainSystemItemEntity systemEntity) {
				// Records an analytics event for each system ad click; this is wired before the
				// listener goes to the base class.
				MtaNewCfg.count(getActivity(), "v180_ad_shouye","ad_new");
			}
			
		});
		
		super.setOnItemClickListener(l);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the base class together with the extra key mainEntity.
		super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
	}
}
