/*
 * Holds two static helpers for list items. One picks which level tag image, if any, an item's
 * ImageView shows. The other reports an advertisement click both to event counting and to the
 * server. The helpers share no state, so they can be called in any order.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimishuo.R;

import java.util.HashMap;
import java.util.Map;

public class MainEntityUtils {
    
    /**
     * Hides the tag unless isQuestinAndVote is true and entityType is 2 to 4; then levelType 1 to
     * 4 picks thread_list_tag_1 to thread_list_tag_4. For example, entityType 3 with levelType 2
     * shows thread_list_tag_2, while levelType 5 leaves resourceId at 0 and hides the view.
     */
    public static void setTagImageView(ImageView tagImageView, int levelType, int entityType, boolean isQuestinAndVote) {
        
        if (!isQuestinAndVote) {
            tagImageView.setVisibility(View.GONE);
        } else {
            if (entityType >= 2 && entityType <= 4) {
                int resourceId = 0;
                switch (levelType) {
                case 1:
                    resourceId = R.drawable.thread_list_tag_1;
                    break;
                    
                case 2:
                    resourceId = R.drawable.thread_list_tag_2;
                    break;
                    
                case 3:
                    resourceId = R.drawable.thread_list_tag_3;
                    break;
                    
                case 4:
                    resourceId = R.drawable.thread_list_tag_4;
                    break;
                default:
                    break;
                }   
                
                // Generated resource ids are never 0, so 0 here means no level matched.
                if (resourceId != 0) {
                    tagImageView.setVisibility(View.VISIBLE);
                    tagImageView.setImageResource(resourceId);
                } else {
                    tagImageView.setVisibility(View.GONE);                    
                }
            } else {
                tagImageView.setVisibility(View.GONE);
            }
        }
    }
    
    public static void advertClickReport(Activity activity, String advertiseId, String actionType) {
        // A null or empty id sends nothing and counts nothing.
        if (advertiseId != null && !"".equals(advertiseId)) {
            MtaNewCfg.count(activity, "v191_advertising_click", actionType);
            // No callback is passed, so the reply is not handled here; this is a GET whose only
            // parameter is advertiseId.
            HttpRequestHelper requestHelper = new HttpRequestHelper(activity, null);
            String url = ServerCfg.HOST + "/mobi/v6/advertise/advertise_click.json";
            Map<String, String> mapParams = new HashMap<String, String>();
            mapParams.put("advertiseId", advertiseId);
            requestHelper.startGetting(url, mapParams);
        }
    }
}
