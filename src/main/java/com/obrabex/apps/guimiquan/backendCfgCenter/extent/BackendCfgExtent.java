/*
 * Holds and parses the extent backend config: business categories, report types and one dialog
 * switch. BackendCfgCenter builds the request with createUrl, feeds the unwrapped response 'data'
 * object to parse, and registers the handler from createCfgUpdatedHandler. parse fills a Business
 * and a DialogCfg from the same JSON object and returns null if either part cannot be read.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.extent;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendCfgExtent implements IBackendCfg {
    private static final String LOG_TAG = BackendCfgExtent.class.getSimpleName();
    
    private static final String CFG_URL = ServerCfg.HOST + "/mobi/v3/config/latest.json";
    
    /**
     * Created on the first createCfgUpdatedHandler call and shared by every later caller.
     */
    private static IBackendCfgUpdatedHandler _cfgUpdatedhandler = null;
    
    public static class Category {
        public String id;
        public String name;
        public Category(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
    
    /**
     * One report type: the key and the string value of one entry in business.report_types.
     */
    public static class ReportType {
        public String type;
        public String desc;
        public ReportType(String type, String desc) {
            this.type = type;
            this.desc = desc;
        }
    }
    
    public static class Business {
        public List<Category> categoryList;
        public List<ReportType> reportTypeList;
        public Business(List<Category> categoryList, List<ReportType> reportTypeList) {
            this.categoryList = categoryList;
            this.reportTypeList = reportTypeList;
        }
    }
    
    /**
     * topic_detailpage_dialog holds the integer is_active value read from
     * dialog.topic_detailpage_dialog.
     */
    public static class DialogCfg {
        public int topic_detailpage_dialog;
    }
    
    private Business _business;
    private DialogCfg _dialogCfg;
    
    public BackendCfgExtent(Business business, DialogCfg dialogCfg) {
        _business = business;
        _dialogCfg = dialogCfg;
    }
    
    public Business getBusiness() {
        return _business;
    }
    
    public DialogCfg getDialogCfg() {
        return _dialogCfg;
    }
    
    public static IBackendCfgUpdatedHandler createCfgUpdatedHandler() {
        if (null == _cfgUpdatedhandler) {
            _cfgUpdatedhandler = new BackendCfgExtentUpdateHandler();
        }
        return _cfgUpdatedhandler;
    }
    
    public static String createUrl() {
        // Java concatenates the hex literal in decimal form; BackendCfgCenter then appends
        // '&channel=' and the channel after this query.
        String url = CFG_URL + "?type=" + 0x0108;
        return url;
    }
    
    /**
     * Returns null when jsonData is null or a required key is missing or has the wrong type,
     * because both parsers throw JSONException and it is caught here; a non-null result always has
     * both parts.
     */
    public static BackendCfgExtent parse(JSONObject jsonData) {
        BackendCfgExtent extent = null;
        try {
            if (null != jsonData) {
                Business business = parseBusiness(jsonData);
                DialogCfg dialogCfg = parseDialogCfg(jsonData);
                extent = new BackendCfgExtent(business, dialogCfg);
            }
        } catch (JSONException e) {
            SwitchLogger.e(e);
        }
        return extent;
    }
    
    /**
     * Reads business.categories as an array of objects with id and name, kept in array order, and
     * business.report_types as an object that maps type keys to descriptions; the sort needs those
     * keys to be integer strings.
     */
    public static Business parseBusiness(JSONObject jsonData) throws JSONException {
        List<Category> categoryList = new ArrayList<Category>();
        List<ReportType> reportTypeList = new ArrayList<ReportType>();
        
        JSONObject businessObj = jsonData.getJSONObject("business");
        JSONArray categoryArr = businessObj.getJSONArray("categories");
        for (int i = 0; i < categoryArr.length(); i++) {
            JSONObject c = categoryArr.getJSONObject(i);
            String id = c.getString("id");
            String name = c.getString("name");
            SwitchLogger.d(LOG_TAG, "business.categroy,id=" + id + ",name=" + name);
            categoryList.add(new Category(id, name));
        }
        
        JSONObject reportTypeObj = businessObj.getJSONObject("report_types");
        Iterator<?> iterator = reportTypeObj.keys();
        String type;
        String desc;
        while (iterator.hasNext()) {
            type = (String) iterator.next();
            desc = reportTypeObj.getString(type);
            SwitchLogger.d(LOG_TAG, "business.reportType,type=" + type + ",desc=" + desc);
            reportTypeList.add(new ReportType(type, desc));
        }
        // Sorts by numeric value rather than as strings, so keys '10' and '2' come out as 2 then
        // 10, whatever order the key iterator returned.
        Comparator<ReportType> cmp = new Comparator<ReportType>() {

                @Override
                public int compare(ReportType lhs, ReportType rhs) {
                    return Integer.parseInt(lhs.type) - Integer.parseInt(rhs.type);
                }
        };
        Collections.sort(reportTypeList, cmp);
        
        return new Business(categoryList, reportTypeList);
    }
    
    public static DialogCfg parseDialogCfg(JSONObject jsonData) throws JSONException {
        DialogCfg dialogCfg = new DialogCfg();
        JSONObject dialogObj = jsonData.getJSONObject("dialog");
        // dialog.topic_detailpage_dialog.is_active must read as an int; otherwise getInt throws
        // and parse returns null.
        int topic_detailpage_dialog = dialogObj.getJSONObject("topic_detailpage_dialog").getInt("is_active");
        dialogCfg.topic_detailpage_dialog = topic_detailpage_dialog;
        return dialogCfg;
    }
}
