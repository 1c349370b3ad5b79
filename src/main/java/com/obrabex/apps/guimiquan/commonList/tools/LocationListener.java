/*
 * Click handler for a post's location label. It counts the click and opens CityTrendsActivity with
 * the location's city code as the "cityCode" extra.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.guimishuo.CityTrendsActivity;

public class LocationListener implements View.OnClickListener{

	private MainPostEntity postEntity;
	private Activity activity;

	public LocationListener(Activity activity,MainPostEntity postEntity) {
		this.activity = activity;
		this.postEntity = postEntity;

	}

	@Override
	public void onClick(View v) {
		// Posts without a location ignore the click, with no count and no navigation.
		if (postEntity.getLocationEntity() == null) {
			return;
		}
		MtaNewCfg.count(activity, "v180_post_location");
		Intent intent = new Intent();
		intent.setClass(activity, CityTrendsActivity.class);
		intent.putExtra("cityCode", postEntity.getLocationEntity().getCityCode());
		activity.startActivity(intent);
	}}
