/*
 * Shows a centred popup that tells the user how many points they earned, with a share button and a
 * cancel button. The constructor inflates the layout and builds the dialog straight away, so
 * show() can be called as soon as the object exists. The share button runs the caller's callback
 * first and then closes the dialog; the cancel button only closes it.
 */
package com.obrabex.apps.guimiquan.mine.achievement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class AchievementCupDialog {
    
    private Dialog dialog = null;       //对话框
    private Activity activity = null;
    private ICallback callback = null;
    /**
     * Points figure put into the dialog's text; it is read once in init(), so changing it later
     * would not update the dialog.
     */
    private int score = 0;
    
    public AchievementCupDialog(Activity activity, int score, ICallback callback) {
        this.activity = activity;
        this.score = score;
        this.callback = callback;
        
        // Runs last in the constructor because init() reads activity, score and callback, and must
        // build the dialog before show() is called.
        init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_achievement_cup, null);
        dialog = DialogFactory.createCenterDialog(activity, view, R.style.custom_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
        
        TextView scoreTxt = (TextView)view.findViewById(R.id.dialog_achievement_cup_score_txt);
        // The get_score resource is used as a format string with score as its one argument.
        scoreTxt.setText(String.format(activity.getString(R.string.get_score), score));
        
        view.findViewById(R.id.dialog_achievement_cup_share_btn).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.share();
                }
                // Closing after the callback means the callback runs while the dialog is still on
                // screen; a null callback still closes it.
                dismiss();
            }
        });
        
        view.findViewById(R.id.dialog_achievement_cup_cancel_btn).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    public void show() {
        dialog.show();
    }
    
    public void dismiss() {
        // The dialog is cancelled only while it is showing, so calling dismiss() again, or after
        // the user has closed it, does nothing.
        if(dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
    
    public interface ICallback {
        void share();
    }
}
