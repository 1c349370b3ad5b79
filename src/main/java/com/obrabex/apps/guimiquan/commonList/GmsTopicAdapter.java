/*
 * Adapter that shows the topic of each list entry as a GmsMainTopicItemView row, creating a row
 * object only when no recycled view exists and storing it in the view's tag for reuse.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;

import java.util.List;

public class GmsTopicAdapter extends BaseAdapter{
	private Activity activity = null;
	private List<MainEntity> mainEntities = null;
	
	public GmsTopicAdapter(Activity activity, List<MainEntity> mainEntities){
		this.activity = activity;
		this.mainEntities = mainEntities;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mainEntities == null ? 0 : mainEntities.size();
	}

	@Override
	public MainTopicEntity getItem(int position) {
		// Called only for positions below getCount, so the list is non-null here.
		return mainEntities.get(position).getTopicEntity();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GmsMainTopicItemView itemView;
		if(convertView == null){
			itemView = new GmsMainTopicItemView(activity, parent);
			convertView = itemView.getView();
			
			convertView.setTag(itemView);	//设置tag
		} else{
			// A recycled view always carries the row object set in the branch above, so the cast
			// holds.
			itemView = (GmsMainTopicItemView) convertView.getTag();
		}
		
		itemView.setData(getItem(position));
		return convertView;
	}

}
