/*
 * Draws a 3x3 grid sized from a GestureViewConfig and records which grid indices (0 to 8) a finger
 * passes through. init must run first: until config is set the view draws nothing and hands
 * touches to View. Touch events fill the shared selected list and finger position, and onDraw
 * renders them as lines and points. On finger lift the list is encoded, handed to the callback and
 * cleared after a delay; showGesture fills the same list by decoding a number.
 */
package com.obrabex.libs.gestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern lock. The user draws a pattern by connecting points; when the finger lifts, the
 * CallBack gets the pattern as a number: the points (1 to 9, row by row) as decimal digits from
 * the left of a nine-digit number, so 1-2-3-6 gives 123600000. A pattern of fewer than four
 * points is therefore a multiple of 1000000. showGesture draws such a number back.
 */
public class GestureView extends View {

	public interface CallBack {
		public void onActionOver(int gestureValue);
	}

	/** How long a finished pattern stays drawn. */
	private static final long CLEAR_DELAY = 500;

	/**
	 * Null makes the view display-only: onTouchEvent passes every event to View.
	 */
	private CallBack callBack = null;
	private GestureViewConfig config = null;
	private Drawable normalDrawable = null;
	private Drawable touchedDrawable = null;
	private Drawable centerDrawable = null;
	private Drawable backgroundDrawable = null;

	/**
	 * Grid indices in connection order; addPoint keeps them unique.
	 */
	private List<Integer> selected = new ArrayList<Integer>();
	private boolean touching = false;
	private float fingerX;
	private float fingerY;

	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Posted after a finished pattern; ACTION_DOWN and showGesture remove it so a late clear
	 * cannot wipe a newer pattern.
	 */
	private Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			selected.clear();
			invalidate();
		}
	};

	public GestureView(Context context) {
		super(context);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param callBack told of each finished pattern; null for a view that only shows patterns
	 */
	public void init(CallBack callBack, GestureViewConfig config) {
		this.callBack = callBack;
		this.config = config;
		// A resource id of 0 yields null, and onDraw then falls back to painted rings and dots.
		normalDrawable = loadDrawable(config.normalRes);
		touchedDrawable = loadDrawable(config.touchedRes);
		centerDrawable = loadDrawable(config.centerRes);
		backgroundDrawable = loadDrawable(config.backgroundRes);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setColor(config.lineColor);
		selected.clear();
		requestLayout();
		invalidate();
	}

	/**
	 * Draws the pattern of a number made by this view; 0 shows an empty grid.
	 */
	public void showGesture(int gestureValue) {
		removeCallbacks(clearRunnable);
		selected.clear();
		String digits = String.valueOf(gestureValue);
		// Zero, negatives and ten-digit values show nothing. A number shorter than nine digits
		// gets leading zeros and then stops at the first 0: 12360000 becomes 012360000 and adds no
		// point, while 123600000 adds indices 0, 1, 2 and 5.
		if (gestureValue > 0 && digits.length() <= 9) {
			while (digits.length() < 9) {
				digits = "0" + digits;
			}
			for (int i = 0; i < digits.length(); i++) {
				int point = digits.charAt(i) - '0';
				if (point == 0) {
					break;
				}
				selected.add(point - 1);
			}
		}
		invalidate();
	}

	private Drawable loadDrawable(int resId) {
		return resId == 0 ? null : getContext().getResources().getDrawable(resId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (config == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Both sides come from config.width, so the view asks for a square.
		setMeasuredDimension(resolveSize(config.width, widthMeasureSpec),
				resolveSize(config.width, heightMeasureSpec));
	}

	private float side() {
		return Math.min(getWidth(), getHeight());
	}

	private float cell() {
		// The grid spans areaRatio of the shorter side in three cells: a 300-pixel side at 0.8
		// gives 80-pixel cells.
		return (float) (side() * config.areaRatio / 3);
	}

	private float centerX(int index) {
		// The grid is centred; index % 3 is the column and index / 3 the row. With width 300 and
		// 80-pixel cells, left is 30 and index 5 sits at x = 30 + 80 * 2.5 = 230.
		float left = (getWidth() - cell() * 3) / 2;
		return left + cell() * (index % 3 + 0.5f);
	}

	private float centerY(int index) {
		float top = (getHeight() - cell() * 3) / 2;
		return top + cell() * (index / 3 + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (config == null) {
			return;
		}
		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
			backgroundDrawable.draw(canvas);
		}

		linePaint.setStrokeWidth((float) (side() * config.lineRatio));
		for (int i = 1; i < selected.size(); i++) {
			int from = selected.get(i - 1);
			int to = selected.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
		}
		// While the finger is down, a loose line follows it from the last connected point.
		if (touching && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
		}

		float pointSize = (float) (cell() * config.pointRatio);
		float dotSize = (float) (cell() * config.dotRatio);
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			float cx = centerX(i);
			float cy = centerY(i);
			Drawable picture = on ? touchedDrawable : normalDrawable;
			if (picture != null) {
				drawCentered(canvas, picture, cx, cy, pointSize);
			} else {
				pointPaint.setStyle(Paint.Style.STROKE);
				// The ring is at least one pixel wide however small ringRatio makes it.
				pointPaint.setStrokeWidth(Math.max(1f, (float) (pointSize * config.ringRatio)));
				pointPaint.setColor(on ? config.lineColor : 0xFFCCCCCC);
				canvas.drawCircle(cx, cy, pointSize / 2, pointPaint);
			}
			if (on) {
				// A centre picture goes over either kind of point; the painted dot appears only
				// when the point itself was painted as a ring.
				if (centerDrawable != null) {
					drawCentered(canvas, centerDrawable, cx, cy, dotSize);
				} else if (picture == null) {
					pointPaint.setStyle(Paint.Style.FILL);
					pointPaint.setColor(config.lineColor);
					canvas.drawCircle(cx, cy, dotSize / 2, pointPaint);
				}
			}
		}
	}

	private void drawCentered(Canvas canvas, Drawable drawable, float cx, float cy, float size) {
		int half = (int) (size / 2);
		drawable.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
		drawable.draw(canvas);
	}

	/**
	 * The point under (x, y), or -1.
	 */
	private int hitPoint(float x, float y) {
		// A touch counts within half the drawn point size of a centre; the lowest matching index
		// wins.
		float radius = (float) (cell() * config.pointRatio / 2);
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i);
			float dy = y - centerY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (callBack == null || config == null) {
			return super.onTouchEvent(event);
		}
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(clearRunnable);
			selected.clear();
			touching = true;
			addPoint(hitPoint(fingerX, fingerY));
			break;
		case MotionEvent.ACTION_MOVE:
			addPoint(hitPoint(fingerX, fingerY));
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			// Each index plus one is appended as a decimal digit, then zeros pad to nine digits:
			// indices 0, 1, 2, 5 give 1236, then 123600000. No points give 0; nine points stay
			// below the int limit.
			int value = 0;
			for (int i = 0; i < selected.size(); i++) {
				value = value * 10 + selected.get(i) + 1;
			}
			for (int i = selected.size(); i < 9; i++) {
				value *= 10;
			}
			callBack.onActionOver(value);
			postDelayed(clearRunnable, CLEAR_DELAY);
			break;
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			selected.clear();
			break;
		default:
			break;
		}
		invalidate();
		// Consuming every event, ACTION_DOWN included, keeps the following moves and the lift
		// coming to this view.
		return true;
	}

	private void addPoint(int point) {
		// Misses (-1) and repeats are ignored; a point is added only when a touch sample lands on
		// it, so points crossed between samples are skipped.
		if (point >= 0 && !selected.contains(point)) {
			selected.add(point);
		}
	}
}
