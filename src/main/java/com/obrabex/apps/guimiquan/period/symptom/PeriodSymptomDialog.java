/*
 * Shows a centered dialog that lists every symptom defined in two parallel resource arrays, with
 * the ones named in a given selection pre-checked. The checked entries go back to the caller
 * through a callback. The constructor builds the views and button handlers first, then the entries
 * and adapter, because filling in data needs the list view. Checkbox clicks and row clicks both
 * update the same entity list the adapter shows, and submit reads that list. Cancel closes the
 * dialog without a callback; submit reports the checked entries in menu order and then closes.
 */
package com.obrabex.apps.guimiquan.period.symptom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class PeriodSymptomDialog {
	private final String LOG_TAG = PeriodSymptomDialog.class.getSimpleName();
	private	Context context = null;
	private Dialog _dialog = null;
	private	ListView symptomMenuList	=null;
	private Button cancelBtn = null;
	private Button submitBtn = null;
	private	List<ItemSymptomEntity>	entities	=	null;
	private	PeriodSymptomAdapter adapter	=	null;
	private	Callback			callback	=	null;
	private	List<ItemSymptomEntity>	selectList	=	null;
	
	/**
	 * Only the names in the selection are read; its entries are never put into the result.
	 */
	public PeriodSymptomDialog(Context context,List<ItemSymptomEntity> seletedList, Callback callback) {
		this.context = context;
		this.callback = callback;
		this.selectList = seletedList;
		initView();
		initData();
	}

	private void initView() {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_period_symptom_menu, null);
		symptomMenuList	=	(ListView) dialogView.findViewById(R.id.dialog_period_symptom_list);
		cancelBtn = (Button) dialogView.findViewById(R.id.dialog_period_symptom_cancel);
		submitBtn = (Button) dialogView.findViewById(R.id.dialog_period_symptom_ok);
		_dialog = DialogFactory.createCenterDialog(context, dialogView, R.style.custom_dialog, -2, 0.5f,true);
		
		cancelClick();
		submitClick();
		itemListClick();
	}
	private void initData() {
		entities	=	new ArrayList<ItemSymptomEntity>();
		int[] symptomIds = context.getResources().getIntArray(R.array.period_symptom_id);
		String[] symptomMenu = context.getResources().getStringArray(R.array.period_symptom_menu);
		// Ids and names are paired by index, so the two arrays must be the same length. Otherwise
		// no entries are built and no adapter is set, leaving the list empty.
		if(symptomMenu.length  == symptomIds.length){
			for(int i=0;i<symptomMenu.length;i++){
				boolean isChecked = false;
				ItemSymptomEntity itemEntity = new ItemSymptomEntity();
				String menuName = symptomMenu[i];
				int menuId = symptomIds[i];
				if(menuName == null){
					menuName = "";
				}
				itemEntity.setId(menuId);
				itemEntity.setName(menuName);
				// An entry is checked when any selected name, once trimmed, equals its menu name
				// and is not empty. For example, a selected " A " matches the menu name "A", while
				// a blank selected name never matches.
				if(selectList != null && selectList.size()>0){
					for(int j=0;j<selectList.size();j++){
						String tempName = selectList.get(j).getName();
						if(tempName == null){
							tempName = "";
						}else{
							tempName = tempName.trim();
						}
						if(tempName.equals(menuName)&&!tempName.equals("")){
							isChecked = true;
							break;
						}
					}
				}
				itemEntity.setCheck(isChecked);
				entities.add(itemEntity);
				
			}
			adapter =new PeriodSymptomAdapter(context, entities);
			symptomMenuList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void show(){
		this._dialog.show();
	}
	
	public void setCancelble(boolean isCancelBle){
		this._dialog.setCancelable(isCancelBle);
	}
	
	private void cancelClick() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_dialog != null){
					// Uses cancel rather than dismiss, so any cancel listener on the dialog runs;
					// no result is reported.
					_dialog.cancel();
				}
			}
		});
	}

	private void submitClick() {
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_dialog != null){
					// With no entries, the callback is skipped but the dialog still closes.
					if(entities != null && entities.size()>0){
						List<ItemSymptomEntity> symptomList = new ArrayList<ItemSymptomEntity>();
						StringBuffer buffer = new StringBuffer("症状：");
						// Checked entries keep the menu order in the result, and the log line
						// lists their names.
						for(int i=0;i<entities.size();i++){
							if(entities.get(i).isCheck()){
								buffer.append(entities.get(i).getName()+"，");
								symptomList.add(entities.get(i));
							}
						}
						SwitchLogger.d(LOG_TAG, buffer.toString());
						
						if(callback != null){
							// The result holds the same entity objects as the list, not copies.
							callback.onSubmit(symptomList);
						}
						
						
					}
					_dialog.dismiss();
				}
				
			}
		});
	}

	private void itemListClick() {
		symptomMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Relies on the adapter having stored its holder as the row's tag. Toggling the
				// checkbox in code changes its state without going through its click listener, so
				// the entity is updated here instead.
				PeriodSymptomAdapter.ItemPeriodSymptomView symptomView = (PeriodSymptomAdapter.ItemPeriodSymptomView) view.getTag();
				symptomView.periodSymptomCheck.toggle();
				ItemSymptomEntity entity = entities.get(position);
				if (symptomView.periodSymptomCheck.isChecked()) {
					entity.setCheck(true);
				} else {
					entity.setCheck(false);
				}
				entities.set(position, entity);
			}
		});
	}

	public interface Callback{
		public	abstract void onSubmit(List<ItemSymptomEntity> symptomList);
	}


}
