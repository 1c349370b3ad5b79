/*
 * Adapter that shows the post of each list entry as a MainTopicFollowItemView row, reusing row
 * objects through the view's tag. On every bind it also replaces the row's click listener, so a
 * tap counts a statistics event and opens the post detail screen for the entry currently shown,
 * even on a recycled view.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.guimishuo.MainTopicFollowItemView;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;

import java.util.List;

public class GmsTopicFollowAdapter extends BaseAdapter{

	private Activity activity = null;
	private List<MainEntity> mainEntities = null;
	
	public GmsTopicFollowAdapter(Activity activity, List<MainEntity> mainEntities){
		this.activity = activity;
		this.mainEntities = mainEntities;
	}
	
	@Override
	public int getCount() {
		return mainEntities == null ? 0 : mainEntities.size();
	}

	@Override
	public MainPostEntity getItem(int position) {
		// Returns only the post part of the entry; the click handler below sends the whole
		// MainEntity instead.
		return mainEntities.get(position).getPostEntity();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainTopicFollowItemView itemView;
		if(convertView == null){
			itemView = new MainTopicFollowItemView(activity, parent);
			convertView = itemView.getView();
			
			convertView.setTag(itemView);	//设置tag
		}
		else
			itemView = (MainTopicFollowItemView) convertView.getTag();
		
		itemView.setData(getItem(position));
		// Rebinding on each call is needed because a recycled view would otherwise keep the
		// listener of the entry it showed before.
		itemClick(convertView, mainEntities.get(position));
		return convertView;
	}
	
	private void itemClick(View convertView, final MainEntity mainEntity){
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MtaNewCfg.count(activity, "v130_circleContent_post_pv");
				postEntityClick(mainEntity);
			}
		});
		
	}
	
	/**
	 * Sends the entry as Serializable under the key "mainEntity" and starts the screen with
	 * request code 1, which the hosting activity sees in onActivityResult.
	 */
	private void postEntityClick(MainEntity mainEntity){
		Intent intent = new Intent(activity, GmsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mainEntity", mainEntity);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 1);
	}

}
