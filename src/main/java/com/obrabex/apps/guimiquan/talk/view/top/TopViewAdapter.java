/*
 * Supplies a view for the top of a chat. It is Serializable, so implementations can travel in
 * Intent extras.
 */
package com.obrabex.apps.guimiquan.talk.view.top;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface TopViewAdapter extends Serializable {
	public  View getView(Context context);
}
