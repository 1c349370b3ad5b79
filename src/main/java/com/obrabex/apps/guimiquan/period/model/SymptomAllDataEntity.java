/*
 * Holds a list of per-day symptom entries with a save timestamp, and converts them to and from a
 * JSON object keyed saveTime and data. add replaces the first entry that isSameWith the new one,
 * appends the new one at the end and stamps saveTime with the current time. getOneDayData finds an
 * entry by year, month and day.
 */
package com.obrabex.apps.guimiquan.period.model;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymptomAllDataEntity {
    public long saveTime;
    public List<SymptomOneDayDataEntity> datas;

    public SymptomAllDataEntity() {
        super();
        this.datas = new ArrayList<SymptomOneDayDataEntity>();
    }

    /**
     * Throws JSONException if saveTime or data is missing or has the wrong type.
     */
    public SymptomAllDataEntity(JSONObject jsonObject) throws JSONException {
        super();
        saveTime = jsonObject.getLong("saveTime");
        JSONArray data = jsonObject.getJSONArray("data");
        this.datas = new ArrayList<SymptomOneDayDataEntity>();
        for(int i = 0;i < data.length();i++){
            JSONObject json = data.getJSONObject(i);
            this.datas.add(new SymptomOneDayDataEntity(json));
        }
    }
    
    /**
     * A JSONException is logged, and whatever was built so far is returned.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("saveTime", saveTime);
            JSONArray jsonArray = new JSONArray();
            for(int i = 0;i < datas.size();i++){
                jsonArray.put(datas.get(i).toJson());
            }
            jsonObject.put("data", jsonArray);
        }catch(JSONException e){
            SwitchLogger.e(e);
        }
        return jsonObject;
    }

    /**
     * Only the first matching entry is removed, so the new one always ends up last.
     */
    public void add(SymptomOneDayDataEntity oneDayData) {
        this.saveTime = System.currentTimeMillis();
        for(int i = 0;i < datas.size();i++){
            SymptomOneDayDataEntity data = datas.get(i);
            if(oneDayData.isSameWith(data)){
                datas.remove(data);
                break;
            }
        }
        datas.add(oneDayData);
    }

    /**
     * The first entry matching year, month and day wins; null means no entry for that day.
     */
    public SymptomOneDayDataEntity getOneDayData(VDate vDate) {
        for(int i=0;i<datas.size();i++){
            SymptomOneDayDataEntity data = datas.get(i);
            if(data.year == vDate.getYear() 
                    && data.month == vDate.getMonth() 
                    && data.date == vDate.getDay()){
                return data;
            }
        }
        return null;
    }

}
