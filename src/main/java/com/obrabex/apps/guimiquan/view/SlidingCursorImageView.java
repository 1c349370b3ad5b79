/*
 * An ImageView whose width is fixed to the screen width divided by a count read from the
 * slidingCursor XML attribute. The width is computed once in the constructor and applied again
 * after each measure pass.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;

public class SlidingCursorImageView extends ImageView {
    
    private int imgWidth = 0;
    private int count = 1;

    public SlidingCursorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.slidingCursor);
        // The count stays 1 when the attribute is absent, so the cursor then spans the full screen
        // width.
        if(array.hasValue(0)) {
            count = array.getInteger(0, 3);
        }
        array.recycle();
        
        // Example: a 1080-pixel screen with a count of 3 gives a width of 360.
        imgWidth = (int)(DeviceInfo.getScreenWidth(getContext()) * 1.0f / count);
            
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);    
        initSize();
    }
    
    public void initSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = imgWidth;
        setLayoutParams(params);
    }

    public int getCount() {
        return count;
    }
    
}
