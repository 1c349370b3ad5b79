/*
 * Fills a CommonListFragment with a picture-post list: setData gives the parent the
 * picture_list.json endpoint, setAdapter swaps in a GmsPicListAdapter over the parent's dataList,
 * and setOnItemClickListener adds ad-click counting. initData calls lockFistPullDown, then the
 * parent's initData, then showCache, dataRefresh and showRefreshView, in that order. Results that
 * reach this fragment go to returnMainEntity under the key "mainEntity".
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.entity.MainSystemItemEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListFragment;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;

import java.util.HashMap;

/**
 * 图文Fragment,使用CommonListFragment类。
 *
 */
public class GmsPicFragment extends CommonListFragment {
	
	@Override
	protected void setData(Bundle savedInstanceState) {
		String url = ServerCfg.HOST + "/mobi/v6/stream/picture_list.json";
		
		super.setData(1,url,true,new HashMap<String, String> ());
	}
	
	@Override
	protected void initData() {
		lockFistPullDown();
		super.initData();
		showCache();//显示缓存数据
		dataRefresh();//网络刷新
		showRefreshView();//显示下拉刷新控件
	}
	
	@Override
	protected void setAdapter(BaseAdapter baseAdapter) {
		//设置适配器
		baseAdapter = new GmsPicListAdapter(this.dataList, getActivity());
		// The incoming adapter argument is replaced, so the list always uses the paired two-column
		// adapter bound to this.dataList.
		super.setAdapter(baseAdapter);
	}
	
	@Override
	protected void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		// The parent must pass a MainEntityItemClickListener; any other listener type throws
		// ClassCastException here.
		MainEntityItemClickListener mainEntityItemClickListener = (MainEntityItemClickListener)itemClickListener;
		mainEntityItemClickListener.setOnSystemAdClick(new MainEntityItemClickListener.OnSystemAdClick() {
			
			@Override
			public void onClick(MainSystemItemEntity mainSystemItemEntity) {
				MtaNewCfg.count(GmsPicFragment.this.getActivity(), "v180_ad_shouye", "ad_hot");
			}
		});
		super.setOnItemClickListener(mainEntityItemClickListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "mainEntity" matches the bundle key under which GmsPicListAdapter passes the clicked
		// entity to GmsDetailActivity.
		super.returnMainEntity(requestCode, resultCode, data, "mainEntity");
	}


}
