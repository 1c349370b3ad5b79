package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal achievement bar with rounded ends: a grey track filled in pink up to the progress,
 * given as a percentage from 0 to 100.
 */
public class CustomProgressBar extends View {

    private static final int TRACK_COLOR = Color.rgb(0xE5, 0xE5, 0xE5);
    private static final int PROGRESS_COLOR = Color.rgb(0xFF, 0x63, 0x80);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress = 0;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Values outside 0..100 are held at the nearer end. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height makes both ends semicircles.
        float radius = getHeight() / 2f;

        paint.setColor(TRACK_COLOR);
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Nothing is filled at 0, leaving only the track.
        if (progress > 0) {
            paint.setColor(PROGRESS_COLOR);
            // The fill width is proportional to progress. Example: width 200 at 30 fills 60 px.
            rect.set(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
