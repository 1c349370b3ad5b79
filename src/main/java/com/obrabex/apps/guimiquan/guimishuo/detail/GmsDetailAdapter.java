/*
 * Adapts the reply list to a list view, creating one DetailItemView per recycled row and rebinding
 * it on every getView call. The sort order and total reply count set by setSortData are passed to
 * each bind, and the row uses them to compute floor numbers.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimishuo.R;

import java.util.List;

public class GmsDetailAdapter extends BaseAdapter{
	private Activity context;
	private List<GmsDetailPojo> detailPojos;
	private PostCommonCallbacks.PostGetDetailCallback callback = null;
	/**
	 * Defaults are normal order (0) and a count of 0. setSortData must be called before views are
	 * bound for reverse-order floors to be correct.
	 */
	private int sortType = 0;
	private int replyCount;
	
	public GmsDetailAdapter(Activity context, List<GmsDetailPojo> detailPojos, PostCommonCallbacks.PostGetDetailCallback callback){
		this.context = context;
		this.callback = callback;
		this.detailPojos = detailPojos;
	}
	
	/**
	 * 
	 * @param sortType
	 * @param replyCount 总回复逆序时会使用
	 */
	public void setSortData(int sortType, int replyCount){
		this.sortType = sortType;
		this.replyCount = replyCount;
	}
	
	@Override
	public int getCount() {
		return detailPojos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position. Rows read their data straight from detailPojos through
		// DetailItemView.setData.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailItemView itemView;
		// A new row is inflated and its DetailItemView is kept as the view's tag. A recycled row
		// reuses that tag, which only works while every convertView comes from this adapter.
		if(convertView == null){
			View view = LayoutInflater.from(context).inflate(R.layout.item_gms_detail, null);
			itemView = new DetailItemView(context, view);
			convertView = itemView.getView();
			convertView.setTag(itemView);
		}
		else{
			itemView = (DetailItemView)convertView.getTag();
		}
		// Binding runs for new and recycled rows alike, so every field is rewritten for the
		// current position.
		itemView.setData(detailPojos, position, callback, sortType, replyCount);
		return convertView;
	}
	
}
