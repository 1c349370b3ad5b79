/*
 * Holds one day's symptom list and converts it to and from JSON with the keys year, month, date
 * and data. clone works by a toJson and re-parse round trip, so the copy gets a new list and new
 * item objects. isSameWith matches on the three date fields only.
 */
package com.obrabex.apps.guimiquan.period.model;

import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**某一天的记录
 */
public class SymptomOneDayDataEntity {
	public int year;
	public int month;
	public int date;
	public List<ItemSymptomEntity> symptomList;
	
	/**
	 * On a missing or mistyped key the exception is logged. Fields set before the failure keep
	 * their values, and symptomList may stay null or only partly filled.
	 */
	public SymptomOneDayDataEntity(JSONObject obj){
		try {
			
			this.year = obj.getInt("year");
			this.month = obj.getInt("month");
			this.date = obj.getInt("date");
			
			
			
			JSONArray array = obj.getJSONArray("data");
			
			this.symptomList = new ArrayList<ItemSymptomEntity>();
			
			for(int i = 0 ; i< array.length() ; i++){
				JSONObject objItem = array.getJSONObject(i);
				ItemSymptomEntity entity = new ItemSymptomEntity(objItem);
				
				symptomList.add(entity);
			}
		
			
		} catch (JSONException e) {			
			SwitchLogger.e(e);
		}
	}
	
	public SymptomOneDayDataEntity clone(){
		JSONObject obj = this.toJson();		
		SymptomOneDayDataEntity clone = new SymptomOneDayDataEntity(obj);
		
		return clone;
	}
	
	/**
	 * The list is kept by reference, so later changes to it by the caller show up here.
	 */
	public SymptomOneDayDataEntity(int year,int month , int date , List<ItemSymptomEntity> symptomList){
		this.year = year;
		this.month= month;
		this.date = date;
		this.symptomList = symptomList;
	}
	
	public JSONObject toJson(){
		JSONObject object = new JSONObject();
		
		try{
			object.put("year", year);
			object.put("month", month);
			object.put("date", date);
			
			JSONArray jArray = new JSONArray();
			
			// symptomList must not be null here, otherwise size() throws.
			for(int i = 0 ; i < symptomList.size() ; i++){
				JSONObject item = symptomList.get(i).toJson();
				
				jArray.put(item);
			}
			object.put("data", jArray);
		} catch (JSONException e) {
			
			SwitchLogger.e(e);
		}
		
		return object;
	}
	
	public boolean isSameWith(SymptomOneDayDataEntity that){
		
		// The symptom lists are not compared, so two entries for the same day match whatever they
		// contain.
		return that.year == this.year && that.month == this.month && that.date == this.date;
	}
}
