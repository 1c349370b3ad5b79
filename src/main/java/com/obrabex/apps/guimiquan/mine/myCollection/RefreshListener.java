/*
 * Lets a dialog ask its owning list to reload; MySpeechMainTab1Fragment implements it by calling
 * dataRefresh.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

public interface RefreshListener {
	
	void onRefresh();
}
