package com.obrabex.libs.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Builds dialogs around a given content view.
 */
public class DialogFactory {

    /**
     * A dialog in the middle of the screen showing view, with the given theme, window height, dim
     * of the screen behind (0 to 1) and whether back or a touch outside cancels it.
     */
    public static Dialog createCenterDialog(Context context, View view, int theme, int height,
            float dimAmount, boolean cancelable) {
        Dialog dialog = new Dialog(context, theme);
        // The no-title feature has to be requested before setContentView, which would otherwise
        // raise an error.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Height is used as given, so it may be a pixel size, WRAP_CONTENT or MATCH_PARENT. The
        // width always wraps the content.
        lp.height = height;
        lp.dimAmount = dimAmount;
        window.setAttributes(lp);
        // Without this flag, the dimAmount set above does not darken the screen behind.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }
}
