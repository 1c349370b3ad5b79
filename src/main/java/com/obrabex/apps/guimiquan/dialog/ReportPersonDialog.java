/*
 * Shows a report menu built from the given report entities and sends the chosen reason for one
 * user id to the server, then shows a tip with the outcome. The constructor builds the menu at
 * once through init, so show can be called straight after construction. The click callback reads
 * the entity list again by position, so the list must keep the order used for the labels.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportPersonDialog {
    
    private Activity activity;
    private String uid;
    private List<ReportEntity> reportEntitys;
    
    private GmqMenuDialog dialog;
    
    public ReportPersonDialog(Activity activity, String uid, List<ReportEntity> reportEntitys) {
        this.activity = activity;
        this.uid = uid;
        this.reportEntitys = reportEntitys;
        init();
    }
    
    public void show() {
        dialog.show();
    }
    
    private void init() {
        List<String> strList = new ArrayList<String>();
        // Labels are added in list order, so menu position i maps back to reportEntitys.get(i) in
        // onItemClick.
        for (int i = 0; i < reportEntitys.size(); ++i) {
            strList.add(reportEntitys.get(i).name);
        }
        dialog = new GmqMenuDialog(activity, "举 报", strList, new GmqMenuDialog.Callback() {
            @Override
            public void onItemClick(int position) {
                MtaNewCfg.count(activity, "v180_inform_person");
                // Sends the tapped entity's id together with the reported uid; the result comes
                // back through the listener below.
                new GmsDataMaker().reportUser(activity, uid, reportEntitys.get(position).id, new HttpListener() {
                    @Override
                    public void onReceive(int ret, JSONObject response) {
                        ///38:已经举报过
                        if (ret == 38) {
                            Tip.show(activity, R.string.gms_had_reported);
                        } else {
                            // Any return code other than 38 is shown as a successful report.
                            Tip.show(activity, R.string.gms_report_success);
                        }
                    }
                    @Override
                    public void onError() {
                        // Reached when the listener reports an error instead of a return code.
                        Tip.show(activity, R.string.gms_report_failed);
                    }
                });
            }
            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }
    
}
