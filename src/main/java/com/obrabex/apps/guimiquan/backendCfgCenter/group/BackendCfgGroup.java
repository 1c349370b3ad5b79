/*
 * Reads group report reasons from a config JSON: parse takes the object at group.report_types,
 * turns each key/value pair into a ReportType and sorts the list by the key's integer value. Null
 * input or a missing key yields null; createUrl and createCfgUpdatedHandler work as in the
 * function-control config, with a different type parameter.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.group;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendCfgGroup implements IBackendCfg{
	private static final String LOG_TAG = BackendCfgGroup.class.getSimpleName();
	private static IBackendCfgUpdatedHandler _cfgUpdatedhandler = null;
	
	public static class ReportType{
		public String type;
		public String desc;
		
		public ReportType(String type, String desc){
			this.type = type;
			this.desc = desc;
		}
	}
	
	private static final String CFG_URL = ServerCfg.HOST + "/mobi/v3/config/latest.json";
	
	private List<ReportType> _reportType;
	
	/**
	 * Stores the list as given; getGroupReportType returns that same list object.
	 */
	public BackendCfgGroup(List<ReportType> reportType){
		_reportType = reportType;
	}
	
	public List<ReportType> getGroupReportType(){
		return _reportType;
	}
	
	public static IBackendCfgUpdatedHandler createCfgUpdatedHandler(){
		if(_cfgUpdatedhandler == null){
			_cfgUpdatedhandler = new BackendCfgGroupUpdatedHandler();
		}
		return _cfgUpdatedhandler;
	}
	
	/**
	 * The sort makes the order independent of key iteration order: for keys "10", "3", "1" the
	 * result is 1, 3, 10, where a plain string sort would give 1, 10, 3. Keys must be decimal
	 * integers; for any other key parseInt throws NumberFormatException, which the JSONException
	 * catch does not handle.
	 */
	public static BackendCfgGroup parse(JSONObject json){
		BackendCfgGroup backendCfgGroup = null;
		if(json == null){
			backendCfgGroup = null;
		}
		else{
			try{
				JSONObject reportCfg = json.getJSONObject("group").getJSONObject("report_types");
				List<ReportType> reportTypeList = new ArrayList<ReportType>(); 
				Iterator<?> iterator = reportCfg.keys();
				String type,desc;
				while(iterator.hasNext()){
					type = (String)iterator.next();
					desc = reportCfg.getString(type);
					reportTypeList.add(new ReportType(type,desc));
					SwitchLogger.d(LOG_TAG, "report type, type="+type+", desc="+desc);
				}
				Comparator<ReportType> cmp = new Comparator<ReportType>() {
					@Override
					public int compare(ReportType a, ReportType b) {
						return Integer.parseInt(a.type) - Integer.parseInt(b.type);
					}
				};
				Collections.sort(reportTypeList, cmp);
				backendCfgGroup = new BackendCfgGroup(reportTypeList);
			}catch(JSONException e){
				SwitchLogger.d(LOG_TAG, "parse group report type error");
				e.printStackTrace();
			}
		}
		return backendCfgGroup;
	}
	
	public static String createUrl(){
		String cfgUrl = CFG_URL + "?type=2048";
		return cfgUrl;
	}
}
