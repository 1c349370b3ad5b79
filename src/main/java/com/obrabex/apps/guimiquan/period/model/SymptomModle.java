/*
 * Stores each day's symptom list in SharedPreferences as one JSON document per logged-in account.
 * The key for that document is rebuilt from the current account's uid on every call. Reading
 * parses the whole document and returns a copy of one day's list. Saving reads the whole document,
 * adds the day, and writes all of it back. setJsonData replaces local data with server data only
 * when the server's saveTime is newer, and getJsonData returns the stored JSON as it is.
 */
package com.obrabex.apps.guimiquan.period.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.Alog;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SymptomModle {
	private Context context;
	private static final String SAVE_NAME_HEAD = "period_symptom_data";
	private static final String XML_NAME = "SymptomConfig";
	/**
	 * The context is kept for every preferences lookup and for resolving the current account in
	 * getSaveName.
	 */
	SymptomModle(Context context){
		this.context = context;
	}
	
	public List<ItemSymptomEntity> getSymptom(VDate vDate){
		List<ItemSymptomEntity> ls = null;
		SymptomAllDataEntity data = getData(context);
		if(data != null){
			Alog.log("调用获取数据,date = "+vDate.getDay() + "\n" + data.toJson().toString());
			SymptomOneDayDataEntity symptomDay = data.getOneDayData(vDate);
			
			if(symptomDay != null){
				// The copy is rebuilt from JSON, so callers can edit the returned list without
				// changing stored data; edits reach storage only through saveSymptom.
				SymptomOneDayDataEntity cloneSymptomDay = symptomDay.clone();		
				ls = cloneSymptomDay.symptomList;
			}			
		}
		
		// Null means one of three things: nothing is stored, the stored JSON could not be parsed,
		// or no entry exists for that date.
		return ls;
	}

	public void saveSymptom(int year,int month,int date,List<ItemSymptomEntity> ls ){
		
		SymptomAllDataEntity data = getData(context);
		
		if(data == null){
			data = new SymptomAllDataEntity();
		}
		
		// The caller's list reference is placed in the entity as is, then serialized below.
		SymptomOneDayDataEntity oneDayData = new SymptomOneDayDataEntity(year,month,date,ls);
		data.add(oneDayData);
		
		String saveName = getSaveName(context);
		// Every save rewrites the full document for the account, not just the changed day.
		saveData(data,saveName);
		Alog.log("调用保存数据,date = "+ date +"\n" + data.toJson().toString());
		return;
	}
	/**
	 * 返回null代表没有数据或者出错
	 */
	private SymptomAllDataEntity getData(Context context){
		SymptomAllDataEntity entity = null;
		String saveName = getSaveName(context);
		SharedPreferences sp = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
		// An empty default marks a missing key, which the check below treats as no data.
		String jsonString = sp.getString(saveName, "");
		
		if(jsonString != null && ! jsonString.equals("")){
			
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				entity = new SymptomAllDataEntity(jsonObj);
				
				return entity;
			} catch (JSONException e) {
				// A parse failure is treated like no data, so the next saveSymptom starts from a
				// new empty entity and overwrites the unreadable string.
				e.printStackTrace();				
			}
			
		}
		
		return entity;
	}
	
	private void saveData(SymptomAllDataEntity data ,String saveName){
		if(data != null){
			SharedPreferences sp = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			
			editor.putString(saveName, data.toJson().toString());
			// commit writes synchronously and blocks the calling thread until the write finishes.
			editor.commit();
		}
		
	}
	
	private String getSaveName(Context context){
		LoginBusiness loginBusiness = new LoginBusiness(context);
		Account curAccount = loginBusiness.getAccount();
		String userId = curAccount.getUid();
		// The key is the prefix followed by the uid, e.g. uid "42" gives "period_symptom_data42",
		// so accounts never share an entry.
		String saveName = SAVE_NAME_HEAD + userId ;
		
		return saveName;
		
	}
	
	public void setJsonData(JSONObject obj){
		if(obj == null){
			return;
		}
		
		
		try {
			SymptomAllDataEntity serverData = new SymptomAllDataEntity(obj);
			
			// If the local JSON is missing or unreadable, localData is null and the server copy is
			// saved unconditionally.
			SymptomAllDataEntity localData = getData(context);
			// only overwrite local data when it is missing or older than the server's
			if(null == localData || serverData.saveTime > localData.saveTime){
				String saveName = getSaveName(context);
				saveData(serverData,saveName);
			}
			
		} catch (JSONException e) {
			SwitchLogger.e(e);

		}		
	}
	
	public JSONObject getJsonData(){
		SharedPreferences sp = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
		String saveName = getSaveName(context);
		String jsonData = sp.getString(saveName, "");
		
		JSONObject obj = null;
		
		try {
			// When no key is stored, the string is empty, parsing throws, and null is returned
			// after the error is logged.
			obj = new JSONObject(jsonData);
		} catch (JSONException e) {
			
			SwitchLogger.e(e);
		}
		
		return obj;
	}
}
