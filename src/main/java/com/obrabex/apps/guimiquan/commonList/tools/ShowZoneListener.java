/*
 * Opens a user's zone page on click unless the content was posted anonymously, in which case it
 * only shows a tip. The type constant given to the constructor picks the numeric source value
 * passed to ActivityJump.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.content.Context;
import android.view.View;

import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

public class ShowZoneListener implements View.OnClickListener {

    public final static int TYPE_POST_LIST = 0;
    public final static int TYPE_POST_DETAIL = 1;
    public final static int TYPE_TOPIC_DETAIL = 2;

    public ShowZoneListener(Context context, String uid, boolean isAnonymous, int type){
        this.context = context;
        this.uid = uid;
        this.isAnonymous = isAnonymous;
        this.type = type;
    }

    private Context context;
    private String uid;
    private boolean isAnonymous;
    /**
     * This default is always overwritten by the constructor.
     */
    private int type = TYPE_POST_LIST;

    @Override
    public void onClick(View v) {
        // For anonymous content, no navigation happens.
        if (isAnonymous) {
            Tip.show(context, R.string.zone_tip_isAnonymous);
        }else{
            // 根据来源类型确定进入空间的来源
            int from = 0;
            // Post list maps to 3, post detail to 2 and topic detail to 4; any other type value
            // leaves from at 0. For example, TYPE_POST_DETAIL (1) yields from = 2.
            switch(type){
                case TYPE_POST_LIST:
                    from = 3;
                    break;
                case TYPE_POST_DETAIL:
                    from = 2;
                    break;
                case TYPE_TOPIC_DETAIL:
                    from = 4;
                    break;
            }
            ActivityJump.startActivityToZoneMain(context, uid, from, false);
        }
    }

}
