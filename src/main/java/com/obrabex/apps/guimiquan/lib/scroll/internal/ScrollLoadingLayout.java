/*
 * Abstract frame layout whose subclasses keep an enabled flag set by enable and disable, and
 * redraw one indicator state per call of the other methods.
 */
package com.obrabex.apps.guimiquan.lib.scroll.internal;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class ScrollLoadingLayout extends FrameLayout {

	public ScrollLoadingLayout(Context context) {
		super(context);
	}
	public abstract void enable();
	public abstract void disable();
	public abstract void refreshDisable();

	public abstract void reset();
	public abstract void pullToRefresh();
	public abstract void releaseToRefresh();
	public abstract void refreshing();
}
