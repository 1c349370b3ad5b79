package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Title image that GmsFragment fades while the content slides, through View.setAlpha(float) and
 * getAlpha().
 */
public class AlphaImageView extends ImageView {

    /**
     * Only the XML constructor exists, so the view is made from layouts only.
     */
    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
