/*
 * Binds each MainEntity in the list to a row drawn by a TopicTrendsItemView. The list is held by
 * reference, so changes made to it by the caller appear after notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.topic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.common.entity.MainEntity;

import java.util.List;

/**
 * Topics with their count of new posts, one TopicTrendsItemView per row.
 */
public class TopicTrendsAdapter extends BaseAdapter {

	private Activity activity;
	private List<MainEntity> dataList;

	public TopicTrendsAdapter(Activity activity, List<MainEntity> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public MainEntity getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicTrendsItemView itemView;
		if (convertView == null) {
			itemView = new TopicTrendsItemView(activity);
			convertView = itemView.getView();
			// Storing the helper as the row's tag lets a recycled convertView lead back to its
			// existing TopicTrendsItemView instead of building a new one.
			convertView.setTag(itemView);
		} else {
			itemView = (TopicTrendsItemView) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so a reused row never keeps the previous item's
		// data.
		itemView.setData(getItem(position));
		return convertView;
	}
}
