/*
 * Declares how a scrolling list gets the view it shows when it has no data, set by callers or
 * internally.
 */
package com.obrabex.apps.guimiquan.lib.scroll.internal;

import android.view.View;

public interface ScrollEmptyAccessor {
    /**
     * 给ListView设置一个用户数据为空时的View
     */
    public void setEmptyView(View emptyView);

    /**
     * 在内部将ListView的emptyView设置为另外的View时使用。
     *
     * @see #setEmptyView
     */
    void setEmptyViewInternal(View emptyView);
}
