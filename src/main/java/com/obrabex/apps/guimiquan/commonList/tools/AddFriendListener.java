/*
 * Click handler for an add-friend button in a list row. For a logged-in user it counts the click
 * and opens ZoneAddFriendDialog for the given uid; otherwise it shows the login dialog. On
 * success, or on error code 62, it turns the label grey with the text "waiting for verification",
 * hides the icon, clears the background and removes the layout's click listener, so that button
 * can't send the request again.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.zone.dialog.ZoneAddFriendDialog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

public class AddFriendListener implements View.OnClickListener {

    /**
     * The views are held directly, so each row needs its own listener built with that row's
     * layout, label and icon.
     */
    private Activity activity = null;
    private String uid = null;
    private LinearLayout linearLayout = null;
    private TextView textView = null;
    private ImageView icon = null;
    
    public AddFriendListener(Activity activity, String uid, LinearLayout linearLayout, TextView textView, ImageView icon) {
        this.activity = activity;
        this.uid = uid; 
        this.textView = textView;
        this.linearLayout = linearLayout;
        this.icon = icon;
    }
    
   
    private void showDialog() {
        ZoneAddFriendDialog dialog = new ZoneAddFriendDialog(activity, uid, 2, new ZoneAddFriendDialog.Callback() {
            @Override
            public void onSucc() {
                // The reply can arrive after the screen has started closing; the views and
                // resources are not touched then.
                if(activity.isFinishing()){
                    return;
                }
                textView.setTextColor(activity.getResources().getColor(R.color.text_color_tip));
                textView.setText("等待验证");
                icon.setVisibility(View.GONE);
                linearLayout.setBackgroundColor(0);
                // Clearing the layout's click listener means later taps on it reach no handler.
                linearLayout.setOnClickListener(null);
                Tip.show(activity, R.string.zone_tip_add_friend_success);
            }
            
            @Override
            public void onFail(int errCode) {
                // Only errCode 62 changes the view, to the same waiting state as success but
                // without the success tip; any other code leaves the button as it was.
                if (errCode == 62) {
                    textView.setTextColor(activity.getResources().getColor(R.color.text_color_tip));
                    textView.setText("等待验证");
                    linearLayout.setBackgroundColor(0);
                    icon.setVisibility(View.GONE);
                    linearLayout.setOnClickListener(null);
                }
            }
        });
        dialog.show();
    }
    
    
    @Override
    public void onClick(View v) {
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        if (loginBusiness.isLogon()) {
            MtaNewCfg.count(activity, "v180_addgirls_click", "from_post");
            showDialog();
        } else {
            loginBusiness.showLoginDialog(null);
        }
    }
}
