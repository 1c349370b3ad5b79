/*
 * Flow layout. onMeasure walks the visible children in order and measures each one. It wraps to a
 * new line when the next child would pass the content width, summing line heights plus spacing and
 * keeping the widest line. onLayout repeats the same walk with the measured sizes to place the
 * children, so the two wrap tests must stay alike. GONE children take no room.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, each at its own size, and starts a new line when the next
 * child does not fit in the width. The height grows with the lines.
 */
public class AutoNextLineViewGroup extends ViewGroup {

    /** Gap between children and between lines, in dp. */
    private static final int SPACING_DP = 8;

    /**
     * Gap in pixels, rounded to the nearest: 8 dp at density 1.5 gives 12.
     */
    private final int spacing;

    public AutoNextLineViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec);
        int lineLimit = maxWidth - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int widestLine = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x > 0 lets a child wider than the limit sit alone on a line instead of leaving an
            // empty line above it. With limit 300 and spacing 16, children 100, 150 and 100 give x
            // 116, then 282, and 282 + 100 > 300 starts line two.
            if (x > 0 && x + childWidth > lineLimit) {
                totalHeight += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += childWidth;
            widestLine = Math.max(widestLine, x);
            // The gap is added after widestLine is taken, so a trailing gap never widens the view.
            x += spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last line is only added here; with no visible children the height is just the
        // padding.
        totalHeight += lineHeight;

        int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
                : widestLine + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, maxWidth);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineLimit = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same wrap test as onMeasure, with x offset by the left padding.
            if (x > getPaddingLeft() && x + childWidth > lineLimit) {
                y += lineHeight + spacing;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
