/*
 * AchievementSignDialog shows one user's sign medal level and total sign days in a centered
 * dialog. It follows the same sequence as the love dialog: the constructor inflates the layout,
 * shows zero days and builds the Dialog, then show() displays it and starts the request. doParse
 * turns the reply into an AchievementSignEntity, and onSuccess lights the reached level icons and
 * sets the day count. On error it shows a network tip and closes.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementSignDialog {
    private Activity activity;
    private AchievementLogic logic;
    private AchievementSignEntity entity;
    private Dialog dialog;
    private boolean isSelf = false;
    private ImageView[] signImgv = null;
    private TextView signDayCntTxt;
    private TextView signDescTxt;
    private String uid = null;

    public AchievementSignDialog(Activity activity, String uid) {
        this.activity = activity;
        this.uid = uid;
        this.logic = new AchievementLogic(activity);
        // isSelf is read by init for the wording, so it is set before init runs.
        this.isSelf = logic.isUserSelf(uid);
        this.init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater
                .inflate(R.layout.dialog_achievement_sign, null);

        signDayCntTxt = (TextView) dialogView.findViewById(R.id.dialog_achievement_sign_cnt_txt);
        signDescTxt = (TextView) dialogView.findViewById(R.id.dialog_achievement_sign_desc_txt);

        // The first wording is used for the logged-in user's own medals, the second for anyone
        // else.
        if (isSelf) {
            signDescTxt.setText("您的签到勋章成就：");
        } else {
            signDescTxt.setText("她的签到勋章成就：");
        }
        
        initSignImageView(dialogView);
        this.setSignCntTextView(0);
        
        
        View cancelBtn = dialogView.findViewById(R.id.dialog_achievement_sign_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        dialog = DialogFactory.createCenterDialog(activity,
                dialogView, R.style.custom_dialog,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f, true);
    }
    
    /**
     * Flattens the two icon rows into one array, first row then second, so array index i maps to
     * level i+1 in setSignImageView. Each child is cast to ImageView.
     */
    private void initSignImageView(View dialogView) {
        LinearLayout signLayout1 = (LinearLayout) dialogView
                .findViewById(R.id.dialog_achievement_sign_icon_layout1);
        LinearLayout signLayout2 = (LinearLayout) dialogView
                .findViewById(R.id.dialog_achievement_sign_icon_layout2);
        int count1 = signLayout1.getChildCount();
        int count2 = signLayout2.getChildCount();
        signImgv = new ImageView[count1 + count2];
        int l = signImgv.length;
        for (int i = 0; i < l; i++) {
            if (i < count1) {
                signImgv[i] = (ImageView) signLayout1.getChildAt(i);
            } else {
                signImgv[i] = (ImageView) signLayout2.getChildAt(i - count1);
            }
        }
    }
    
    /**
     * Start 6 is where the number begins after the six-character prefix, and length − 1 is the
     * index of the trailing character: 30 days gives 9 characters, so the range is 6 to 8.
     */
    private void setSignCntTextView(int signCnt) {
        String format = this.isSelf ? "您已累计签到%d天" : "她已累计签到%d天";
        String signDayStr = String.format(format, signCnt);
        signDayCntTxt.setText(signDayStr);
        GmqUtil.setTextColor(signDayCntTxt, Color.argb(255, 255, 99, 128), 6, signDayStr.length() - 1);
    }
    
    /**
     * Only icons for reached levels change; with curLevel 2, icons 0 and 1 get the level 1 and 2
     * icons and the others keep their layout images.
     */
    private void setSignImageView() {
        int l = signImgv.length;
        for (int i = 0; i < l; i++) {
            if (i + 1 <= entity.getCurLevel()) {
                signImgv[i].setImageResource(AchievementItemEntity.getSignLevelIcon(i + 1));
            }
        }
    }
    
    private void setView() {
        this.setSignImageView();
        this.setSignCntTextView(entity.getSignCnt());
    }
    
    private void load() {
        logic.loadSignData(uid, new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object response) {
                GmqLoadingDialog.cancel();
                // The cast matches parseSignData, which doParse below returns.
                entity = (AchievementSignEntity) response;
                setView();
            }

            @Override
            public void onError(int ret) {
                // The loading dialog is cancelled here even though loadSignData never opened one.
                GmqLoadingDialog.cancel();
                Tip.show(activity, R.string.network_exception);
                dismiss();
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return logic.parseSignData(jsonObject);
            }
           
        });
    }
    
    /**
     * Shows the placeholder dialog first, then requests the data for uid.
     */
    public void show() {
        dialog.show();
        this.load();
    }


    /**
     * Guarded so repeated calls, from the cancel button or the error path, do nothing once the
     * dialog is hidden.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
