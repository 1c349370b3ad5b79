/*
 * Feeds a list of symptom entries to a list view, one row per entry with a name and a checkbox.
 * Rows reuse a holder object stored in the view's tag. Checkbox clicks write their state back into
 * the same entity objects the caller passed in, so the caller reads the choices straight from its
 * own list.
 */
package com.obrabex.apps.guimiquan.period.symptom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

import java.util.List;

public class PeriodSymptomAdapter extends BaseAdapter {
	private	Context	context	=	null;
	private	List<ItemSymptomEntity> entities	=	null;
	
	@SuppressWarnings("unused")
	private PeriodSymptomAdapter(){}
	
	public PeriodSymptomAdapter(Context context, List<ItemSymptomEntity> entities) {
		this.context = context;
		this.entities = entities;
	}

	
	@Override
	public int getCount() {
		// The list must be non-null; the adapter keeps the caller's list and makes no copy.
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemPeriodSymptomView itemView	= null;
		// A new row inflates its holder and stores it as the tag; a recycled row reads the holder
		// back. The dialog's item click handler also depends on this tag.
		if (convertView == null) {
			itemView = new ItemPeriodSymptomView();
			convertView = itemView.view;
			convertView.setTag(itemView);
		} else {
			itemView = (ItemPeriodSymptomView) convertView.getTag();
		}
		// The divider is hidden only on the last row. Other rows must reset it to visible, because
		// a recycled row may have hidden it.
		if(position == entities.size()-1){
			itemView.periodSymptomLine.setVisibility(View.GONE);
		}else{
			itemView.periodSymptomLine.setVisibility(View.VISIBLE);
		}
		final ItemSymptomEntity itemEntity = entities.get(position);
		final CheckBox checkBox = itemView.periodSymptomCheck;
		checkBox.setChecked(itemEntity.isCheck());
		itemView.periodSymptomName.setText(itemEntity.getName());
		// Registered again on every bind, so a recycled checkbox updates the entity now at this
		// position rather than an earlier one.
		checkBox.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					itemEntity.setCheck(true);
				} else {
					itemEntity.setCheck(false);
				}
				entities.set(position, itemEntity);
			}
		});

		return convertView;
	}
	
	
	public class ItemPeriodSymptomView {
		public View view;
		public TextView periodSymptomName;
		public CheckBox periodSymptomCheck;
		public TextView periodSymptomLine;
		/**
		 * A non-static inner class, since inflation uses the adapter's context.
		 */
		private ItemPeriodSymptomView() {
			view = null;
			periodSymptomName = null;
			periodSymptomCheck = null;
			periodSymptomLine =	null;
			view = LayoutInflater.from(context).inflate(R.layout.item_period_symptom, null);
			periodSymptomName = (TextView) view.findViewById(R.id.item_period_symptom_name);
			periodSymptomCheck = (CheckBox) view.findViewById(R.id.item_period_symptom_check);
			periodSymptomLine =	(TextView) view.findViewById(R.id.item_period__symptom_line);
		}
	}
 

}
