/*
 * AchievementLoveDialog shows one user's love medal level and love counts in a centered dialog.
 * The constructor inflates the layout, shows zero counts and builds the Dialog; show() then
 * displays it and starts the request. When the reply arrives, doParse turns it into an
 * AchievementLoveEntity, and onSuccess fills the icons and counts. On error it shows a network tip
 * and closes itself. The wording switches on whether uid is the logged-in user.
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

public class AchievementLoveDialog {
    /**
     * Set once in the constructor; entity stays null until a load succeeds, and only setView reads
     * it.
     */
    private Activity activity;
    private AchievementLogic logic;
    private Dialog dialog;
    private boolean isSelf = false;
    private ImageView[] loveImgv = null;
    private TextView totalCntTxt;
    private TextView detailCntTxt;
    private TextView loveDescTxt;
    private AchievementLoveEntity entity;
    private String uid = null;

    public AchievementLoveDialog(Activity activity, String uid) {
        this.activity = activity;
        this.uid = uid;
        this.logic = new AchievementLogic(activity);
        // isSelf must be known before init, because init picks the description and count wording
        // from it.
        this.isSelf = logic.isUserSelf(uid);
        this.init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater
                .inflate(R.layout.dialog_achievement_love, null);

        totalCntTxt = (TextView) dialogView.findViewById(R.id.dialog_achievement_love_total_cnt_txt);
        detailCntTxt = (TextView) dialogView.findViewById(R.id.dialog_achievement_love_detail_cnt_txt);
        loveDescTxt = (TextView) dialogView.findViewById(R.id.dialog_achievement_love_desc_txt);

        // The first text is used when viewing one's own medals, the second for another user.
        if (isSelf) {
            loveDescTxt.setText("您的爱心勋章成就：");
        } else {
            loveDescTxt.setText("她的爱心勋章成就：");
        }
        
        initLoveImageView(dialogView);
        // Shows a zero total until the load fills in real counts.
        this.setLoveCntTextView(0, 0);
        
        
        View cancelBtn = dialogView.findViewById(R.id.dialog_achievement_love_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // The dialog is built at the end of init, after all views are wired, and show() relies on
        // it being non-null.
        dialog = DialogFactory.createCenterDialog(activity,
                dialogView, R.style.custom_dialog,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f, true);
    }
    
    private void setView() {
        this.setLoveImageView();
        this.setLoveCntTextView(entity.getLoveReceiveCnt(), entity.getLoveSendCnt());
    }

    /**
     * Joins the children of the two icon rows into one array in display order: with 4 children in
     * the first row and 3 in the second, indices 0–3 come from row one and 4–6 from row two (i −
     * count1). Every child is cast to ImageView.
     */
    private void initLoveImageView(View dialogView) {
        LinearLayout loveLayout1 = (LinearLayout) dialogView
                .findViewById(R.id.dialog_achievement_love_icon_layout1);
        LinearLayout loveLayout2 = (LinearLayout) dialogView
                .findViewById(R.id.dialog_achievement_love_icon_layout2);
        int count1 = loveLayout1.getChildCount();
        int count2 = loveLayout2.getChildCount();
        loveImgv = new ImageView[count1 + count2];
        int l = loveImgv.length;
        for (int i = 0; i < l; i++) {
            if (i < count1) {
                loveImgv[i] = (ImageView) loveLayout1.getChildAt(i);
            } else {
                loveImgv[i] = (ImageView) loveLayout2.getChildAt(i - count1);
            }
        }
    }
    
    /**
     * The total is recomputed from the two counts, not taken from the entity. The detail line
     * lists sent before received, though the parameters come in the opposite order.
     */
    private void setLoveCntTextView(int receviCnt, int sendCnt) {
        String format = this.isSelf ? "您的爱心值%d个" : "她的爱心值%d个";
        int totolCnt = receviCnt + sendCnt;
        String totalCntStr = String.format(format, totolCnt);
        totalCntTxt.setText(totalCntStr);
        // Start 5 is where the number begins after the five-character prefix, and length − 1 is
        // the index of the final character: for a total of 12 the string has 8 characters, so the
        // range is 5 to 7.
        GmqUtil.setTextColor(totalCntTxt, Color.argb(255, 255, 99, 128), 5, totalCntStr.length() - 1);
        
        String sendLoveStr = String.format("(送出%d+收到%d)", sendCnt, receviCnt);
        detailCntTxt.setText(sendLoveStr);
    }
    
    
    /**
     * Icon i gets the level i+1 icon only when that level is reached: with curLevel 3, the first
     * three icons change and the rest keep their layout images. Levels above the icon count have
     * no slot.
     */
    private void setLoveImageView() {
        int l = loveImgv.length;
        for (int i = 0; i < l; i++) {
            if (i + 1 <= entity.getCurLevel()) {
                loveImgv[i].setImageResource(AchievementItemEntity.getLoveLevelIcon(i + 1));
            }
        }
    }
    
    private void load() {
        logic.loadLoveData(uid, new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object response) {
                GmqLoadingDialog.cancel();
                // The response is whatever doParse returned, so this cast holds as long as doParse
                // keeps returning parseLoveData's result.
                entity = (AchievementLoveEntity) response;
                setView();
            }

            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                Tip.show(activity, R.string.network_exception);
                dismiss();
            }

            @Override
            public Object doParse(JSONObject jsonObject) throws JSONException {
                return logic.parseLoveData(jsonObject);
            }
           
        });
    }
    
    /**
     * The dialog appears before the request is sent, so the zero placeholder shows until the reply
     * comes in.
     */
    public void show() {
        dialog.show();
        this.load();
    }


    /**
     * Does nothing if the dialog is already hidden, so the cancel button and the error path may
     * both call it.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
