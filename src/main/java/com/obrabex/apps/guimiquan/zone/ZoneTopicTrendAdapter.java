/*
 * Turns a list of MainEntity items into post rows. Each row shows the item's post entity and, when
 * tapped, opens the detail screen with the whole MainEntity and asks for a result. An optional
 * event name set through setFrom is counted on each tap.
 */
package com.obrabex.apps.guimiquan.zone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.commonList.MainEntityPostItemView;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimishuo.R;

import java.util.List;

public class ZoneTopicTrendAdapter extends BaseAdapter {
	
	private Activity activity = null;
	private List<MainEntity> mainEntities = null;
	private String from = null;
	
	public ZoneTopicTrendAdapter(Activity activity, List<MainEntity> mainEntities) {
		this.activity = activity;
		this.mainEntities = mainEntities;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return mainEntities == null ? 0 : mainEntities.size();
	}

	@Override
	public MainPostEntity getItem(int position) {
		return this.mainEntities.get(position).getPostEntity();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainEntityPostItemView itemView;
		
		// Rows are recycled: the MainEntityPostItemView holder is kept in the view tag, so later
		// calls reuse it instead of inflating again.
		if (null == convertView) {
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_main_entity_post, null);
			itemView = new MainEntityPostItemView(this.activity, convertView, false);
			convertView.setTag(itemView);
		} else {
			itemView = (MainEntityPostItemView) convertView.getTag();
		}
		
		itemView.setData(getItem(position), 0);
		
		final MainEntity mainEntity = mainEntities.get(position);
		// The click listener is rebound on every call, so a recycled row opens the entity now at
		// this position, not the one it first showed.
		itemClick(convertView, mainEntity);
		
		return convertView;
	}
	
	private void itemClick(View convertView, final MainEntity mainEntity) {
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reportMta();
				postEntityClick(mainEntity);
			}
		});
	}
	
	/**
	 * 跳转详情
	 * @param mainEntity
	 */
	private void postEntityClick(MainEntity mainEntity) {
		Intent intent = new Intent(this.activity, GmsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mainEntity", mainEntity);
		intent.putExtras(bundle);
		// The detail screen is started on the host activity with RESULT_FIRST_USER as the request
		// code, so the result goes to that activity's onActivityResult.
		this.activity.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
	}

	public void setFrom(String from) {
		this.from = from;
	}
	
	private void reportMta(){
		// Nothing is counted until setFrom gives a non-null name.
		if(this.from != null){
			MtaNewCfg.count(this.activity, this.from);
		}
	}
}
