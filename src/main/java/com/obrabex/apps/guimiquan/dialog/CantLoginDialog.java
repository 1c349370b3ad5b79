/*
 * Wraps a GmqAlertDialog that shows a fixed message with only an OK button; the null cancel text
 * hides the cancel button, and both callbacks do nothing.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.content.Context;

public class CantLoginDialog {
	
	private GmqAlertDialog dialog;
	
	public CantLoginDialog(Context context) {
		dialog = new GmqAlertDialog(context, "您的设备已被封，无法使用闺蜜圈", "确定", null, new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				
				return false;
			}
			
			@Override
			public void onCancel() {
				
				
			}
		});
	}
	
	public void show() {
		dialog.show();
	}
}
