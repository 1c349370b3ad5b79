/*
 * Shows a bottom-anchored menu for a chat with options to clear the messages, report the other
 * user, or close. Clearing is handed to the caller's callback. Reporting fetches the report
 * reasons from the backend config and then opens a report dialog for the stored uid. Each button
 * closes this dialog before its action runs, and the menu key also closes it.
 */
package com.obrabex.apps.guimiquan.talk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.ReportPersonDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class TalkMoreDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    /**
     * Id of the user a report is filed against.
     */
    private String uid;
    
    private Callback callback;
    
    public interface Callback{
        void onClearMsgClicked();
    }

    public TalkMoreDialog(Activity activity,String uid, Callback callback) {
        super(activity, R.style.nobackdialog2);
        this.activity = activity;
        this.uid = uid;
        this.callback = callback;
        init();
    }

    private void init() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogMoveUpAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM; 
        onWindowAttributesChanged(lp);
        
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_talk_more, null);
        ((Button) view.findViewById(R.id.talk_more_btn_1)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.talk_more_btn_2)).setOnClickListener(this);
        //隐藏
        ((Button) view.findViewById(R.id.talk_more_btn_3)).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.talk_more_btn_4)).setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.talk_more_btn_cancel)).setOnClickListener(this);
        // Requests far more width than any screen has, so the content is laid out as wide as the
        // window allows.
        view.setMinimumWidth(10000);
        
        setContentView(view);
        
        // Touching outside the dialog or pressing back both dismiss it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.talk_more_btn_1:
            // dismiss runs before the action, so this menu is gone before the callback or the
            // report request starts.
            dismiss();
            callback.onClearMsgClicked();
            break;
        case R.id.talk_more_btn_2:
            dismiss();
            reportPerson();
            break;
        case R.id.talk_more_btn_cancel:
            dismiss();
            break;
        default:
            break;
        }
    }

    //举报某个用户
    private void reportPerson() {
        // Filled inside the callback, so it is declared final for capture; a fresh list per click
        // keeps reasons from being duplicated.
        final List<ReportEntity> reportEntitys = new ArrayList<ReportEntity>();
        final BackendCfgCenter bcf = BackendCfgCenter.getInstance(activity);
        // Report reasons come from the backend config and are loaded on each click; the report
        // dialog only opens once they arrive.
        bcf.get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback() {
            
            @Override
            public void onSucc(int key, IBackendCfg cfg) {
                // Assumes the config returned for it is a BackendCfgMix; any other type throws
                // here.
                BackendCfgMix bcm = (BackendCfgMix)cfg;
                List<BackendCfgMix.ReportUserType> reportTypes = bcm.getReportUserTypeList();
                // Reasons keep the order the config lists them in and are converted into type and
                // description pairs for the report dialog.
                for(int i=0; i<reportTypes.size(); i++) {
                    BackendCfgMix.ReportUserType reportType = reportTypes.get(i);
                    reportEntitys.add(new ReportEntity(reportType.type, reportType.desc));
                }
                new ReportPersonDialog(activity, uid, reportEntitys).show();
            }
            
            @Override
            public void onFail(int key) {
                // On failure no dialog opens; the tip distinguishes a failed request on a live
                // connection from having no network at all.
                if(NetUtil.isConnected(activity)) {
                    Tip.show(activity, R.string.tip_connect_failed);
                }
                else {
                    Tip.show(activity, R.string.tip_connect_disable);
                }
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The menu key closes the dialog and returns false, leaving the event marked unhandled;
        // every other key gets the default Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
        }
        else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
