/*
 * Shows a list fragment fed from the hearthole article-list endpoint, with a full-width banner
 * image at the top. setData passes that URL and an empty parameter map to the inherited list
 * setup. initData then runs the inherited lock, init, cache, refresh and refresh-view calls in
 * that order. System-ad clicks are counted for analytics before the listener reaches the
 * superclass, and activity results go to returnMainEntity with the "mainEntity" key.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.entity.MainSystemItemEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListFragment;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class GmsHeartFragment extends CommonListFragment {

	@Override
	protected void setData(Bundle savedInstanceState) {
		String url = ServerCfg.HOST + "/mobi/v6/hearthole/article_list.json";
		Map<String, String> params = new HashMap<String, String>();
		
		super.setData(1, url, true, params);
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
	protected void addHeadView(View headView) {
		// The headView argument is not used; the ImageView built here is what gets passed up.
		ImageView headImg = new ImageView(getActivity());
		headImg.setScaleType(ImageView.ScaleType.FIT_XY);
		int screenWidth = DeviceInfo.getScreenWidth(getActivity());
		// Banner image keeps a 720x107 aspect ratio
		int scaleHeight = screenWidth * 107 / 720;
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenWidth, scaleHeight);
		headImg.setLayoutParams(param);
		Bitmap b = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.heart_hole_icon_tab_head);
		headImg.setImageBitmap(b);
		super.addHeadView(headImg);
	}
	
	/**
	 * The cast assumes the superclass passes a MainEntityItemClickListener; any other type throws
	 * ClassCastException here. The ad hook is attached before the listener is handed to super.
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
