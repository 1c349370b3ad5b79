/*
 * Feeds a list of symptom entries into an adapter view, with one inflated row per entry that shows
 * only the entry's name. The list is held by reference, so the caller's changes to it appear once
 * the adapter is told the data changed.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

public class PeriodDetailSymptomAdapter extends BaseAdapter {
	
	private static final String TAG = PeriodDetailSymptomAdapter.class.getSimpleName();

	private Context _context;
	
	List<ItemSymptomEntity> _data;
	
	public PeriodDetailSymptomAdapter(Context context, List<ItemSymptomEntity> data) {
		_context = context;
		_data = data;
	}
	
	@Override
	public int getCount() {
		SwitchLogger.e(TAG, "symptom adapter count:" + _data.size());
		return _data.size();
	}

	@Override
	public Object getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwitchLogger.e(TAG, "symptom adapter getView:" + _data.size());
		View view;
		if(convertView == null) {
			// The context must be an Activity for this cast. A new row stores itself as its tag,
			// so a recycled row gets its view back from the tag and only its text is reset.
			view = ((Activity)_context).getLayoutInflater().inflate(R.layout.item_period_detail_symptom, null);
			convertView = view;
			convertView.setTag(view);
		} else {
			view = (View)convertView.getTag();
		}
		
		String symptom_name = _data.get(position).getName();
		
		TextView titleView = (TextView)view.findViewById(R.id.item_period_detail_symptom_text);
		titleView.setText(symptom_name);	
		SwitchLogger.e(TAG, "gridview item width:" + convertView.getWidth());

		return convertView;
	}

}
