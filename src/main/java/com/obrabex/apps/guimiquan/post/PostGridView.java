/*
 * A GridView that keeps the parent's width spec but measures its height against a very large
 * AT_MOST limit, so it takes the height of all its rows instead of scrolling.
 */
package com.obrabex.apps.guimiquan.post;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 
 * <p>PROJECT:GuimishuoAndroid<br/>
 * A {@link PostGridView} class<br/>
 * <p>
 * 详细说明:动态Gridview
 * 
 */
public class PostGridView extends GridView {

	public PostGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PostGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PostGridView(Context context) {
		super(context);
	}

	/**
	 * The large value is shifted right by two because MeasureSpec keeps the mode in the top two
	 * bits, so the size has to fit in the remaining 30.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//以下意思为：此GridView的宽度由父View决定，高度按AT_MOST取足够大的值，使所有子View完整展开而不滚动
		int heightMeasure = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Only the height spec is replaced; the width spec passes through as the parent gave it.
		super.onMeasure(widthMeasureSpec, heightMeasure);
	}

}
