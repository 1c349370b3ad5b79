package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that does not scroll by touch: its owner (GmsFragment) moves it with scrollTo and
 * smoothScrollTo, and every touch goes through to the children, so the lists inside keep their own
 * scrolling.
 */
public class TouchScrollView extends ScrollView {

    public TouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent means no drag ever scrolls this view; only
        // scrollTo and smoothScrollTo move it.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
