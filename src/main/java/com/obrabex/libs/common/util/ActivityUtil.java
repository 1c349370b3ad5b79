package com.obrabex.libs.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard, version name and manifest meta-data helpers.
 */
public class ActivityUtil {

    /**
     * Hides the soft keyboard of the focused view, or of the window when nothing has focus.
     */
    public static void hideInputPanel(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view still supplies a window token to hide the
            // keyboard against.
            view = activity.getWindow().getDecorView();
        }
        hideInputPanel(activity, view);
    }

    public static void hideInputPanel(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when either the input service or the view is missing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * versionName from the manifest, or "" when it cannot be read.
     */
    public static String getCurrentVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The manifest may leave versionName out. That gives "", the same as a lookup failure.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            SwitchLogger.e(e);
            return "";
        }
    }

    /**
     * The application's meta-data value for key as text (numbers included), or null when absent.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all.
            Bundle meta = ai.metaData;
            // Bundle.get returns the typed value, so integer meta-data such as 123 comes back as
            // "123". A missing key gives null.
            Object value = meta == null ? null : meta.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            SwitchLogger.e(e);
            return null;
        }
    }
}
