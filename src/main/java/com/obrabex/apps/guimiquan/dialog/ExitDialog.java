/*
 * Asks the user to confirm leaving, with leave and stay buttons. The one-argument constructor
 * finishes the given activity on OK, while the other lets the caller supply the callback with the
 * same texts.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;

public class ExitDialog {
			
	GmqAlertDialog dialog;
	
	public ExitDialog(final Activity activity) {
		dialog = new GmqAlertDialog(activity, "蜜，你确定要离开闺蜜说吗o(>\ufe4f<)o？", "离开", "再看看", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				activity.finish();
				
				return false;
			}
			@Override
			public void onCancel() {
				
				
			}
		
		});
	}
	
	public ExitDialog(final Activity activity, GmqAlertDialog.Callback callback) {
		dialog = new GmqAlertDialog(activity, "蜜，你确定要离开闺蜜说吗o(>\ufe4f<)o？", "离开", "再看看", callback);
	}
	
	public void show() {
		dialog.show();
		
	}
	
}
