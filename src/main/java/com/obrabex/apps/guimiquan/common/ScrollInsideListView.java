/*
 * List view that is offered any height it needs when measured, so inside a scrolling parent it
 * grows to show every item instead of scrolling on its own.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可以嵌在ScrollView里，高度随内容展开
 */
public class ScrollInsideListView extends ListView {

	public ScrollInsideListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollInsideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollInsideListView(Context context) {
		super(context);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can hold, Integer.MAX_VALUE >> 2, lets
        // ListView measure all its children.
        int heightMeasure = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasure);
    }

}
