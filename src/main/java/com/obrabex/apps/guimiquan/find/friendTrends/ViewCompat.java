/*
 * Sets a view's background drawable through setBackgroundDrawable, kept in one helper.
 */
package com.obrabex.apps.guimiquan.find.friendTrends;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {
	public static void setBackground(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}
}
