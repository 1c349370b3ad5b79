/*
 * Offers a one-item action menu for a piece of text through GmqMenuDialog; the constructor builds
 * the menu and show() displays it. Choosing the item copies the stored content with GmqUtil.copy
 * and then shows a short tip.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;

import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class CopyContentDialog {

    private GmqMenuDialog dialog;
    private Activity activity;
    private String content;
    public CopyContentDialog(Activity activity, String content) {
        this.activity = activity;
        this.content = content;
        init();
    }
    
    private void init() {
        List<String> strList = new ArrayList<String>();
        strList.add("复制");
        GmqMenuDialog.Callback callback = new GmqMenuDialog.Callback() {
            @Override
            public void onItemClick(int position) {
                // Positions index strList, so 0 is its only entry; other positions and cancelling
                // do nothing.
                switch (position) {
                case 0:
                    copy();
                    break;

                default:
                    break;
                }
            }
            
            @Override
            public void onCancel() {
                
            }
        };
        dialog = new GmqMenuDialog(activity, "操作", strList, callback);
    }
    
    public void show() {
        dialog.show();
    }
    
    private void copy() {
        GmqUtil.copy(activity, content);
        Tip.showAndCoverIfNeed(activity, "复制成功");
    }
}
