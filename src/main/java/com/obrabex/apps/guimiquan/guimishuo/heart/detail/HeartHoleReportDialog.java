/*
 * Shows a menu of report reasons for one reply. When a reason is picked, it sends a report request
 * carrying the logged-in account's credentials, the reply id and the reason id. The dialog is
 * built in the constructor, so show can be called right away, and the request's outcome only
 * produces a tip.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartHoleReportDialog {

	private Activity activity=null;
	private GmqMenuDialog dialog=null;
	private List<ReportEntity> reportEntitys=null;
	private HeartHoleReplyEntity replyEntity=null;
	
	public HeartHoleReportDialog(Activity activity,List<ReportEntity> entitys,HeartHoleReplyEntity replyEntity){
		this.activity=activity;
		this.reportEntitys=entitys;
		this.replyEntity=replyEntity;
		init();
	}
	public void show(){
		dialog.show();
	}
	
	private void init(){
		// Names are added in the same order as reportEntitys, so the menu index passed to
		// onItemClick maps back to the matching entity's id.
		List<String> strList=new ArrayList<String>();
		for(int i=0;i<this.reportEntitys.size();i++){
			strList.add(this.reportEntitys.get(i).name);
		}
		dialog=new GmqMenuDialog(activity, "举 报", strList, new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int index) {
				report(reportEntitys.get(index).id);
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	
	private void report(String type){
		LoginBusiness loginBusiness=new LoginBusiness(activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		params.put("pid", this.replyEntity.id);
		params.put("type", type);
		String url = ServerCfg.HOST + "/mobi/v6/hearthole/report_post.json";
		HttpRequestHelper helper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				Tip.show(activity, R.string.gms_report_success);
			}
			
			@Override
			public void onError(int ret) {
				// Error code 38 gets its own already-reported tip; every other failure shows the
				// network exception tip.
				if(ret==38){
					Tip.show(activity, R.string.gms_had_reported);
				}else{
					Tip.show(activity, R.string.network_exception);
				}
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				// No response body is needed; onSuccess receives null and only shows the success
				// tip.
				return null;
			}
		});
		
		helper.startGetting(url, params);
	}
}
