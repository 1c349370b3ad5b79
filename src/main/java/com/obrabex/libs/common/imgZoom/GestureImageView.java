package com.obrabex.libs.common.imgZoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is fitted to the view and can be zoomed with two fingers or a double
 * tap, and dragged while zoomed. While the picture can still move, a surrounding pager does not
 * take the drag.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/**
	 * baseMatrix fits the picture to the view. drawMatrix adds the user's zoom and pan on top of
	 * it. scale is the zoom relative to the fit, kept between 1 and MAX_SCALE.
	 */
	private Matrix baseMatrix = new Matrix();
	private Matrix drawMatrix = new Matrix();
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private float lastX;
	private float lastY;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The image matrix is used only with the MATRIX scale type.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap while zoomed returns to the fit (factor 1/scale). Otherwise it
				// zooms to DOUBLE_TAP_SCALE.
				if (scale > 1f) {
					zoomBy(1f / scale, e.getX(), e.getY());
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// The super constructor may call this before the fields are initialised. The view has no
		// size then, so fitPicture returns before touching the matrices.
		super.setImageDrawable(drawable);
		fitPicture();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size refits the picture and drops any zoom.
		fitPicture();
	}

	/**
	 * Shows the whole picture centred in the view, unzoomed.
	 */
	private void fitPicture() {
		Drawable drawable = getDrawable();
		int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || viewW <= 0 || viewH <= 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		baseMatrix.reset();
		// Drawables without an intrinsic size keep the identity matrix.
		if (dw > 0 && dh > 0) {
			// CENTER keeps the aspect ratio. A 1000x500 picture in a 500x500 view is scaled by 0.5
			// to 500x250 and moved 125 px down.
			baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewW, viewH),
					Matrix.ScaleToFit.CENTER);
		}
		scale = 1f;
		drawMatrix.set(baseMatrix);
		setImageMatrix(drawMatrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Clamps the resulting zoom. At scale 3.5 a factor of 1.5 would give 5.25; the target
		// becomes 4 and the factor applied becomes 4/3.5 ≈ 1.14.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		// Scaling about the focus keeps the point under the fingers in place, before keepInView
		// corrects the edges.
		drawMatrix.postScale(factor, factor, focusX, focusY);
		keepInView();
		setImageMatrix(drawMatrix);
	}

	/**
	 * Moves the picture by (dx, dy) as far as it can go; returns whether it moved.
	 */
	private boolean moveBy(float dx, float dy) {
		RectF before = pictureRect();
		drawMatrix.postTranslate(dx, dy);
		keepInView();
		setImageMatrix(drawMatrix);
		RectF after = pictureRect();
		// A move that keepInView cuts back to under half a pixel counts as no move, which lets the
		// pager take the drag.
		return before != null && after != null
				&& (Math.abs(before.left - after.left) > 0.5f || Math.abs(before.top - after.top) > 0.5f);
	}

	private RectF pictureRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Keeps the picture covering the view where it is larger than the view, and centred where it
	 * is smaller.
	 */
	private void keepInView() {
		RectF rect = pictureRect();
		if (rect == null) {
			return;
		}
		float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= viewW) {
			// Centring example: view 500 wide, picture 300 wide at left 50 gives dx = 100 - 50 =
			// 50.
			dx = (viewW - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewW) {
			dx = viewW - rect.right;
		}
		if (rect.height() <= viewH) {
			dy = (viewH - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewH) {
			dy = viewH - rect.bottom;
		}
		drawMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event before the drag handling below.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// While zoomed, the picture takes the drag first.
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				// Dragging applies only while zoomed; at scale 1 moveBy is not called and the
				// pager gets the drag.
				boolean moved = scale > 1f && moveBy(dx, dy);
				// At the picture's edge the drag goes back to the pager.
				getParent().requestDisallowInterceptTouchEvent(moved || scaleDetector.isInProgress());
			} else {
				// With more than one finger, or during a pinch, the parent must not take the
				// gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Carry on dragging with the finger that stays.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		default:
			break;
		}
		// Always consumed, so the view receives the rest of the gesture.
		return true;
	}
}
