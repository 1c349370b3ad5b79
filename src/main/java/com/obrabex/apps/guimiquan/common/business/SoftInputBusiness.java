/*
 * Wraps the InputMethodManager fetched from the given context to show, hide or toggle the
 * on-screen keyboard for a view or an activity's focused view. Each method does nothing when the
 * manager is null.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputBusiness {
	private InputMethodManager imm = null;
	private Context context = null;
	
	public SoftInputBusiness(Context ctx) {
		context = ctx;
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public void hideOrShowSoftInput(View view) {
		if (null != imm) {
			// Shows the keyboard if it is hidden and hides it if it is shown, for the window
			// holding view.
			imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
		}
	}
	
	public void hideSoftInput(View view) {
		// Skips the hide call when no input method is active.
		if (null != imm && imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	public void showEditSoftInput(View view) {
		if (null != imm) {
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED); 
		}
	}
	
	/**
	 * Hides the keyboard for whichever view has focus in activity. When nothing has focus, or
	 * activity is null, nothing happens.
	 */
	public void hideSoftInput(Activity activity) {
		if (null != imm && null != activity) {
			View currentFocusView = activity.getCurrentFocus();
			if (null != currentFocusView) {
				imm.hideSoftInputFromWindow(currentFocusView.getApplicationWindowToken(), 0);
			}
		}
	}
	
}
