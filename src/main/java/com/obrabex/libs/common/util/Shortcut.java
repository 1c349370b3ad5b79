/*
 * Asks the home-screen launcher to add a shortcut that starts the calling component, and checks
 * whether a shortcut with a given title already exists. Installing sends a broadcast to the
 * launcher, while the check queries the launcher's favorites content provider by title.
 */
package com.obrabex.libs.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

public class Shortcut {
    
    private final static String INTENT_ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private final static String INTENT_ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT"; 
    
    @SuppressWarnings("deprecation")
    public static void createShortCut(Context context, int iconResId) {
        Intent shortcutIntent = new Intent(INTENT_ACTION_INSTALL_SHORTCUT);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The target is the context's own runtime class, so the context passed in must be the
        // component (such as an Activity) that the shortcut should open.
        intent.setClassName(context, context.getClass().getName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // Asks the launcher not to add a second shortcut with the same name.
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getAppName(context));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(context, iconResId));  
        context.sendBroadcast(shortcutIntent);
    }
    
    public static boolean hasShortCut(Context context, String label) {
        String url = "content://com.android.launcher2.settings/favorites?notify=true";
        // launchers before API 8 keep their favorites under the older authority
        if (android.os.Build.VERSION.SDK_INT < 8){
             url = "content://com.android.launcher.settings/favorites?notify=true";
        }

        Uri CONTENT_URI = Uri.parse(url);
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null,
                "title = ?", new String[] { label }, null);
        // A null cursor is reported as no shortcut.
        if (cursor == null) {
            return false;
        }
        // Only whether any favorites row has exactly this title matters, and the cursor is closed
        // before returning.
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    @SuppressWarnings("deprecation")
    private static String getAppName(Context context) {
        // This fallback label is kept if the package lookup throws.
        String name = "appName";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            name = pm.getApplicationLabel(ai).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

}
