package com.obrabex.apps.guimiquan.topic.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical layout of the topic page: the first child is the topic head, the last one the pager of
 * lists, which is made as tall as the layout minus the children between them. Dragging up slides
 * the head out of view until the lists fill the layout; dragging down brings it back, but only
 * when the listener says the current list gives up the touch (it is at its top).
 */
public class TopicDetailLinearLayout extends LinearLayout {

    public interface OnGiveUpTouchEventListener {
        boolean giveUpTouchEvent(MotionEvent ev);
    }

    private OnGiveUpTouchEventListener onGiveUpTouchEventListener;
    private final int touchSlop;
    private float downY;
    private float lastY;

    public TopicDetailLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener listener) {
        onGiveUpTouchEventListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        // Without a head and a pager there is nothing to resize, so LinearLayout's own measure
        // stands.
        if (count < 2) {
            return;
        }
        int middleHeight = 0;
        // Only the children between the first and the last are summed, skipping GONE ones. The
        // pager then fills the rest exactly once the head has slid away. Example: height 1000,
        // middle 100 gives a pager of 900.
        for (int i = 1; i < count - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                middleHeight += child.getMeasuredHeight();
            }
        }
        View last = getChildAt(count - 1);
        // Held at 0 when the middle children are taller than the layout.
        int lastHeight = Math.max(0, getMeasuredHeight() - middleHeight);
        last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lastHeight, MeasureSpec.EXACTLY));
    }

    /** How far the head can slide away: its height. */
    private int getMaxScroll() {
        // 0 means no sliding: there is no pager or the head is hidden.
        if (getChildCount() < 2 || getChildAt(0).getVisibility() == GONE) {
            return 0;
        }
        return getChildAt(0).getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            lastY = downY;
            break;
        case MotionEvent.ACTION_MOVE:
            // Measured from the down point, not the last move, so the slop applies to the whole
            // gesture.
            float dy = ev.getY() - downY;
            if (Math.abs(dy) > touchSlop) {
                // An upward drag is taken only while part of the head is still visible.
                if (dy < 0 && getScrollY() < getMaxScroll()) {
                    // Restarting from here keeps onTouchEvent from jumping by the slop distance.
                    lastY = ev.getY();
                    return true;
                }
                // A downward drag is taken only while the head is partly hidden and the listener
                // agrees. With no listener it is never taken.
                if (dy > 0 && getScrollY() > 0 && onGiveUpTouchEventListener != null
                        && onGiveUpTouchEventListener.giveUpTouchEvent(ev)) {
                    lastY = ev.getY();
                    return true;
                }
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            // Moving the finger up (a negative delta) raises scrollY. Example: scrollY 50, finger
            // up 20 gives 70, then clamped to 0..getMaxScroll().
            int target = getScrollY() - (int) (ev.getY() - lastY);
            target = Math.max(0, Math.min(getMaxScroll(), target));
            scrollTo(0, target);
            lastY = ev.getY();
            return true;
        default:
            // Every event is consumed so the rest of the gesture keeps coming here.
            return true;
        }
    }
}
