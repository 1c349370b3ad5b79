/*
 * Shows the list of report reasons and sends the chosen reason for either a post or a reply. Menu
 * positions map one-to-one onto reportEntitys, so the chosen reason is
 * reportEntitys.get(position). The list must be non-null, and the calls in this document build it
 * only when the list is non-empty.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DetailReportDialog {
	private Activity activity = null;
	private GmqMenuDialog dialog = null;
	private MainPostEntity detailEntity = null;
	private List<ReportEntity> reportEntitys = null;
	private GmsDetailPojo detailPojo = null;

	public DetailReportDialog(Activity context, MainPostEntity detailEntity, List<ReportEntity> reportEntitys) {
		activity = context;
		this.detailEntity = detailEntity;
		this.reportEntitys = reportEntitys;
		init();
	}
	
	public DetailReportDialog(Activity context, GmsDetailPojo detailPojo, List<ReportEntity> reportEntitys) {
		activity = context;
		this.detailPojo = detailPojo;
		this.reportEntitys = reportEntitys;
		init();
	}
	
	public void show() {
		dialog.show();
	}
	
	/**
	 * Item names are taken in list order, which keeps each menu position aligned with the reason
	 * id sent for it.
	 */
	private void init() {
		List<String> strList = new ArrayList<String>();
		for(int i = 0; i < reportEntitys.size(); i++) {
			strList.add(reportEntitys.get(i).name);
		}
		dialog = new GmqMenuDialog(activity, "举 报", strList,
			new GmqMenuDialog.Callback() {
				public void onItemClick(int position) {
					if(detailEntity != null) {
						// A post is reported by its tid. ret 38 shows the already-reported tip,
						// and every other ret value shows the success tip.
						new GmsDataMaker().reportPost(activity, detailEntity.getTid(), reportEntitys.get(position).id, new HttpListener() {
							@Override
							public void onReceive(int ret, JSONObject response) {
								if (ret == 38) // 举报过了
								    Tip.show(activity, R.string.gms_had_reported);
								else
								    Tip.show(activity, R.string.gms_report_success);
							}
							@Override
							public void onError() {
								Tip.show(activity, R.string.gms_report_failed);
							}
						});
					}else if(detailPojo != null) {
						// A reply is reported by both the thread tid and its own pId, with the
						// same handling of ret.
						new GmsDataMaker().reportReply(activity,detailPojo.getTid(), detailPojo.getpId(), reportEntitys.get(position).id,  new HttpListener() {
							@Override
							public void onReceive(int ret, JSONObject response) {
								if (ret == 38) // 举报过了
								    Tip.show(activity, R.string.gms_had_reported);
								else
								    Tip.show(activity, R.string.gms_report_success);
							}
							@Override
							public void onError() {
								Tip.show(activity, R.string.gms_report_failed);
							}
						});
					}
				}
				public void onCancel() {
					
				}
			});
	}
	
}
