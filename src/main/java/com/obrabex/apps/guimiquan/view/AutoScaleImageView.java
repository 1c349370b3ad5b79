/*
 * Resizes an ImageView so that its image fills the view while keeping the image's aspect ratio.
 * setImageDrawable records the drawable's intrinsic size. The next onDraw uses that size to
 * compute new layout dimensions, replaces the layout params, and then zeroes the size, so the
 * resize happens once per drawable.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AutoScaleImageView extends ImageView {

    private static final String TAG = "AutoScaleImageView";
    private int _bmHeight;
    private int _bmWidth;

    public AutoScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        if(null != drawable) {
            _bmHeight = drawable.getIntrinsicHeight();
            _bmWidth = drawable.getIntrinsicWidth();
        }
        super.setImageDrawable(drawable);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Skips when no size is recorded. That covers no drawable yet, a drawable without an
        // intrinsic size (reported as -1), and a resize already done.
        if(0 >= _bmHeight || 0 >= _bmWidth)
            return;
        
        int wantedWidth = 0;
        int wantedHeight = 0;
        int width = getWidth();
        int height = getHeight();
        
        // Picks the larger scale factor so the image covers the view. Example: a 300x200 view and
        // a 100x100 image give 3.0 > 2.0, so the width stays 300 and the height becomes
        // 100*300/100 = 300.
        if((width*1.0)/_bmWidth > (height*1.0)/_bmHeight ) {
            wantedWidth = width;
            wantedHeight = _bmHeight*width/_bmWidth;
        } else {
            wantedHeight = height;
            wantedWidth = _bmWidth*height/_bmHeight;
        }
        
        ViewGroup.LayoutParams params = null;
        if(getParent() instanceof LinearLayout) {
            params = new LinearLayout.LayoutParams(wantedWidth, wantedHeight);
        } else if(getParent() instanceof RelativeLayout) {
            params = new RelativeLayout.LayoutParams(wantedWidth, wantedHeight);
        } else if(getParent() instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(wantedWidth, wantedHeight);
        }
        setLayoutParams(params);
        
        _bmWidth = _bmHeight = 0;
    }
}
