/*
 * Placeholder contract that CommonListFragment drives: a view, a callback for each load state, and
 * a way to hide itself.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.view.View;

import java.util.List;

public abstract class CommonLoadingBackBase {
	
	protected Activity activity;
	
	public CommonLoadingBackBase(Activity activity) {
	    this.activity = activity;
	}

	abstract public void beforeLoading();
	
	abstract public void onLoadingSuccess(List<?> adds);
	
	abstract public void onLoadingFailed();

	abstract public void onLoading();
	
	abstract public View getView();

	abstract public void hideSelf();
	
}
