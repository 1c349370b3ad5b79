/*
 * Touch input moves the wheel in one of two ways: a drag goes straight to doScroll, while a fling
 * starts the Scroller, whose positions computeScroll feeds to doScroll frame by frame as deltas
 * from lastScrollY. doScroll keeps only the part of a movement smaller than one item in
 * scrollingOffset and turns every whole item into a change of currentItem. When a finger lifts
 * with no fling running, or when a fling runs out, justify starts a short Scroller run that ends
 * the movement on a whole item. The wheel then stops once scrollingOffset is zero. isScrolling is
 * true from the first drag or fling until that moment.
 */
package com.obrabex.apps.guimiquan.lib.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A vertical picker wheel: shows visibleItems rows of the adapter's texts with the current item
 * in the middle between two lines. A drag or fling turns it, and it always comes to rest on a
 * whole item. When cyclic, the first item follows the last.
 */
public class WheelView extends View {

	/**
	 * itemHeight is twice this size: at density 2 the text is 40 px and each row 80 px.
	 */
	private static final int TEXT_SIZE_DP = 20;
	private static final int LINE_COLOR = Color.rgb(0xFF, 0x63, 0x80);
	private static final int TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	/**
	 * onDraw draws one extra row on each side, so 5 visible items means rows -3 to 3 around the
	 * current one.
	 */
	private int visibleItems = 5;
	private boolean cyclic = false;

	private Paint textPaint;
	private Paint linePaint;
	private int itemHeight;

	/** How far the rows are moved off their rest place, in pixels; down is positive. */
	private int scrollingOffset = 0;
	/**
	 * While true, a new touch stops any running Scroller movement in onDown.
	 */
	private boolean isScrolling = false;
	/**
	 * The Scroller always starts at 0, so this holds its last position and computeScroll passes on
	 * only the change since the previous frame.
	 */
	private int lastScrollY;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(TEXT_SIZE_DP * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		// At least 1 px even on low-density screens.
		linePaint.setStrokeWidth(Math.max(1, density));
		itemHeight = (int) (TEXT_SIZE_DP * density * 2);

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (isScrolling) {
					scroller.forceFinished(true);
				}
				// Returning true here makes the detector keep sending the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old position minus the new one, so its negation makes a
				// downward drag positive, as scrollingOffset expects.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling bounds are left open; doScroll does the stopping at the ends of a
				// non-cyclic wheel.
				int maxY = 0x7FFFFFFF;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -maxY, maxY);
				startScrolling();
				invalidate();
				return true;
			}
		});
		// With long press off, a finger held still before it moves still produces onScroll events.
		gestureDetector.setIsLongpressEnabled(false);
		// The decelerating interpolator shapes justify's startScroll runs; fling follows its own
		// curve.
		scroller = new Scroller(context, new DecelerateInterpolator());
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// currentItem is kept as it was; only the partial movement is dropped.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Shows index as the current item; an index outside the adapter is wrapped when cyclic and
	 * ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps in both directions: with 10 items, -3 becomes 7 and 12 becomes 2.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			currentItem = index;
			// doScroll relies on this reset and writes its own remainder into scrollingOffset
			// after calling here.
			scrollingOffset = 0;
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		if (adapter != null && adapter.getMaximumLength() > 0) {
			StringBuilder sample = new StringBuilder();
			// A row of zeros as long as the longest text, e.g. "0000" for a range up to 2024,
			// stands for the widest item.
			for (int i = 0; i < adapter.getMaximumLength(); i++) {
				sample.append('0');
			}
			width = Math.max(width, (int) textPaint.measureText(sample.toString()) + itemHeight);
		}
		width += getPaddingLeft() + getPaddingRight();
		// With 80 px rows and 5 visible items the wheel asks for 400 px plus padding.
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		if (adapter != null && adapter.getItemsCount() > 0) {
			int count = adapter.getItemsCount();
			int half = visibleItems / 2 + 1;
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Shifts the baseline so the text is centred on y, not resting on it.
			float baseline = -(fm.ascent + fm.descent) / 2;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (cyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = adapter.getItem(index);
				if (text == null) {
					continue;
				}
				float y = centerY + i * itemHeight + scrollingOffset;
				// Rows fade as they move away from the middle.
				float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 0.5f)));
				// setColor replaces the alpha too, so the alpha must be set after it.
				textPaint.setColor(TEXT_COLOR);
				textPaint.setAlpha((int) (255 * (1f - distance * 0.8f)));
				canvas.drawText(text, centerX, y + baseline, textPaint);
			}
		}
		// The two lines are one item apart and frame the current item's rest place.
		int top = centerY - itemHeight / 2;
		int bottom = centerY + itemHeight / 2;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// If a fling has just started the Scroller, justify waits until computeScroll sees the
		// fling end.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		// computeScroll runs during drawing, and the invalidate below keeps it running on each
		// frame until the Scroller stops.
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				// A fling rarely stops on a whole item. After justify's own run, offset is 0 and
				// the wheel stops.
				if (scrollingOffset != 0) {
					justify();
				} else {
					finishScrolling();
				}
			} else {
				invalidate();
			}
		}
	}

	private void startScrolling() {
		isScrolling = true;
	}

	private void finishScrolling() {
		isScrolling = false;
		invalidate();
	}

	/**
	 * Moves the rows by delta pixels; every whole item passed changes the current item. A
	 * non-cyclic wheel stops at its first and last item.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int count = adapter.getItemsCount();
		// Rows moved down bring earlier items to the middle.
		int steps = scrollingOffset / itemHeight;
		int newItem = currentItem - steps;
		if (cyclic) {
			newItem = ((newItem % count) + count) % count;
		} else if (newItem < 0) {
			// Only the steps up to the first item count. With currentItem 1 and offset 200, steps
			// becomes 1, the offset left is 120, and the clamp below cuts it to 40.
			steps = currentItem;
			newItem = 0;
		} else if (newItem >= count) {
			// For example, currentItem 8 of 10 and offset -250 gives steps -1, item 9 and offset
			// -170, which is clamped to -40.
			steps = currentItem - count + 1;
			newItem = count - 1;
		}
		int offset = scrollingOffset - steps * itemHeight;
		if (!cyclic) {
			// Past either end the rows move at most half an item.
			if (newItem == 0 && offset > itemHeight / 2) {
				offset = itemHeight / 2;
			} else if (newItem == count - 1 && offset < -itemHeight / 2) {
				offset = -itemHeight / 2;
			}
		}
		if (newItem != currentItem) {
			setCurrentItem(newItem);
		}
		// Set after setCurrentItem, because setCurrentItem resets the offset to 0.
		scrollingOffset = offset;
		invalidate();
	}

	/** Scrolls the rows to rest on the nearest whole item. */
	private void justify() {
		int delta;
		// The nearest item wins. Example with 80 px rows: an offset of 50 scrolls 30 more to 80,
		// which doScroll turns into one step with offset 0, and an offset of 30 scrolls back by
		// 30.
		if (scrollingOffset > itemHeight / 2) {
			delta = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			delta = -itemHeight - scrollingOffset;
		} else {
			delta = -scrollingOffset;
		}
		if (delta == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		// A 300 ms run from 0 to delta that computeScroll passes to doScroll bit by bit.
		scroller.startScroll(0, 0, 0, delta, 300);
		startScrolling();
		invalidate();
	}
}
