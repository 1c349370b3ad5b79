/*
 * Remembers, for each logged-in user, which ids have been marked as shared, storing a true flag
 * under each id in a SharedPreferences file named from a fixed prefix plus the uid. One
 * process-wide instance keeps the first Context it was given, and later Contexts are ignored. Both
 * the setter and the getter map a null id to "", so the two stay consistent.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

public class TopicDetailSharePerferenceUtil {

    private static TopicDetailSharePerferenceUtil sharedUtils = null;
    private Context context = null;

    private TopicDetailSharePerferenceUtil(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized; the first caller's Context is kept for the whole process.
     */
    public static TopicDetailSharePerferenceUtil initPerferencesUtils(
            Context context) {
        if (sharedUtils == null) {
            sharedUtils = new TopicDetailSharePerferenceUtil(context);
        }
        return sharedUtils;
    }

    /**
     * A null uid falls back to "", so that account uses the file named by the bare prefix.
     */
    private String loginUid() {
        LoginBusiness loginBusiness = new LoginBusiness(context);
        String uid = loginBusiness.getAccount().getUid();
        if (uid == null) {
            uid = "";
        }
        return uid;
    }

    public void setTopicDetailShare(String id) {
        String saveName = "gmq_topic_detail_share_preferences" + loginUid();
        id = (id == null ? "" : id);
        SharedPreferences preferences = context.getSharedPreferences(saveName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(id, true);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    public boolean isTopicDetailShare(String id) {
        String saveName = "gmq_topic_detail_share_preferences" + loginUid();
        SharedPreferences preferences = context.getSharedPreferences(saveName,
                Context.MODE_PRIVATE);
        // An id that was never set reads as false.
        return preferences.getBoolean(id == null ? "" : id, false);
    }

}
