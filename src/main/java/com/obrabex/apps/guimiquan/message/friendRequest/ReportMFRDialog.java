/*
 * Shows a menu with a fixed report title that lists each ReportEntity's name, and hands the chosen
 * entity or a cancel back through CallBack. The menu is built in the constructor, and the callback
 * is read at click time, so setCallBack may come before or after show.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;

import java.util.ArrayList;
import java.util.List;

public class ReportMFRDialog {
    private CallBack callBack;
    private GmqMenuDialog dialog;
    private Activity activity;
    private List<ReportEntity> reportEntitys;
    
    public ReportMFRDialog (Activity activity, List<ReportEntity> reportEntitys){
        this.activity = activity;
        this.reportEntitys = reportEntitys;
        this.init();
    }
    
    public void show (){
        dialog.show();
    }
    
    public ReportMFRDialog setCallBack(CallBack callBack){
       this.callBack = callBack;
       return this;
    }
    
    /**
     * Names are added in list order, so the clicked menu position is the same index used to fetch
     * the entity. Changing reportEntitys after construction would break that match.
     */
    private void init(){
        List<String> strList = new ArrayList<String>();
        for (int i = 0; i < reportEntitys.size(); i++) {
            strList.add(reportEntitys.get(i).name);
        }
        
        dialog = new GmqMenuDialog(activity, "举 报", strList, new GmqMenuDialog.Callback(){
            @Override
            public void onItemClick(int position) {
                // With no callback set, clicks and cancels are dropped without effect.
                if(callBack != null){
                    callBack.onReport(reportEntitys.get(position));
                }
            }

            @Override
            public void onCancel() {
                if(callBack != null){
                    callBack.onCancel();
                }
            }
            
        });
    }
    
    public interface CallBack {
        void onReport(ReportEntity entity);
        
        void onCancel();
    }
}
