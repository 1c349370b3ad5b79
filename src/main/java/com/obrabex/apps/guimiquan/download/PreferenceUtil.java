/*
 * Caches one SharedPreferences object for the download-tracking file in a static field, so
 * FileLoader and FileDownloadReceiver share it. The first call's context opens the file, and later
 * contexts are not used for it.
 */
package com.obrabex.apps.guimiquan.download;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static SharedPreferences preferences = null;
    private static SharedPreferences.Editor editor = null;
    
    
    public static SharedPreferences getPreference(Context context) {
        if (preferences != null) {
            return preferences;
        } else {
            preferences = context.getSharedPreferences(
                    FileDownloadConfig.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
            return preferences;
        }
    }
    
    public static SharedPreferences.Editor getEditor(Context context) {
        if (editor != null) {
            return editor;
        } else {
            // While the editor field is null, each call returns edit() on the cached preferences,
            // so each caller commits its own changes.
            return getPreference(context).edit();
        }
    }
    
}
