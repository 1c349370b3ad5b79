package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that shows every touch event to a listener before dispatching it. An event the
 * listener consumes (returns true for) is not passed on to the pager and its pages.
 */
public class TouchViewPager extends ViewPager {

    public interface OnDispatchTouchListener {
        boolean onDispatch(MotionEvent ev);
    }

    private OnDispatchTouchListener onDispatchTouchListener;

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        onDispatchTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every event, including ones the pager would handle itself; returning
        // true skips super, so neither the pager nor its pages see that event.
        if (onDispatchTouchListener != null && onDispatchTouchListener.onDispatch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
