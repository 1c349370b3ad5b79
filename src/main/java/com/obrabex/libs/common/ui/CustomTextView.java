/*
 * A TextView subclass whose three constructors each run a shared private hook after the superclass
 * constructor; the hook is empty, so the view behaves like a plain TextView.
 */
package com.obrabex.libs.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		custom(context);
	}
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		custom(context);
	}

	public CustomTextView(Context context) {
		super(context);
		custom(context);
	}
	
	private void custom(Context context) {
	}
	
	
}
