/*
 * Grid view that is offered any height it needs when measured, so inside a scrolling parent it
 * grows to show all its rows instead of scrolling on its own.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 适用于嵌在ScrollView里的时候
 */
public class ScrollInsideGridView extends GridView{

	public ScrollInsideGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollInsideGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollInsideGridView(Context context) {
		super(context);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		//AT_MOST 最多是多大
        int heightMeasure = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasure);
    }

}
