package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.DialogFactory;

/**
 * The one "please wait" dialog of the app: create shows it over an activity with a text (a
 * default loading text when none is given), cancel closes it. Creating a new one closes the one
 * still showing. Back closes it; a touch outside does not.
 */
public class GmqLoadingDialog {

	/**
	 * Holds the dialog, and so its activity, until cancel clears it.
	 */
	private static Dialog _dialog = null;

	public static void create(Activity activity) {
		create(activity, activity.getString(R.string.loading));
	}

	public static void create(Activity activity, int textResId) {
		create(activity, activity.getString(textResId));
	}

	public static void create(Activity activity, String text) {
		// Runs first, so an older dialog closes even when this call shows nothing.
		cancel();
		// Nothing is shown over an activity that is finishing, and _dialog stays null.
		if (activity.isFinishing()) {
			return;
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.common_progress_dialog, null);
		TextView textView = (TextView) view.findViewById(R.id.common_progress_dialog_txt);
		textView.setText(text);
		_dialog = DialogFactory.createCenterDialog(activity, view, R.style.custom_dialog,
				WindowManager.LayoutParams.WRAP_CONTENT, 0.5f, true);
		_dialog.setCanceledOnTouchOutside(false);
		_dialog.show();
	}

	public static void cancel() {
		if (_dialog != null) {
			if (_dialog.isShowing()) {
				_dialog.dismiss();
			}
			// Cleared so the finished dialog and its activity are not held.
			_dialog = null;
		}
	}
}
