package com.obrabex.apps.guimiquan.lib.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollLoadingLayout;
import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollLoadingLayoutFoot;
import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollLoadingLayoutHead;

/**
 * Pull-to-refresh frame around a scrolling view: a pull indicator above it and one below it sit
 * just outside the visible area. Pulling down at the top shows the upper one and, released far
 * enough, keeps it showing as "refreshing" and asks the listener for onTopAction; pulling up at
 * the bottom shows the lower one and, released far enough, asks for onBottomAction.
 */
public abstract class ScrollBase<T extends View> extends LinearLayout {

	/**
	 * Called on the UI thread from the touch handling.
	 */
	public interface OnRefreshListener {
		/** The user pulled down for fresh data. */
		void onTopAction();

		/** More data is wanted at the end of the list. */
		void onBottomAction();
	}

	/** A pull moves the content by half the finger's way. */
	private static final float FRICTION = 2.0f;

	/** Pulling allowed and acted on; disabled (pull shows the disabled look); no pull at all. */
	private static final int MODE_ENABLED = 0;
	/**
	 * MODE_DISABLED_SHOWN still allows the pull, but release never calls the listener.
	 */
	private static final int MODE_DISABLED_SHOWN = 1;
	private static final int MODE_DISABLED = 2;

	/**
	 * Reset hides the indicator; pull is short of its height; release is at or past it; refreshing
	 * holds it shown.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	protected T refreshableView;
	protected OnRefreshListener refreshListener = null;

	private ScrollLoadingLayoutHead headLayout;
	private ScrollLoadingLayoutFoot footLayout;
	private int headHeight;
	private int footHeight;
	private int headMode = MODE_ENABLED;
	private int footMode = MODE_ENABLED;
	private int headState = STATE_RESET;
	private int footState = STATE_RESET;

	/**
	 * Movement below this many pixels never starts a pull, so taps and small jitters reach the
	 * content.
	 */
	private int touchSlop;
	private float initialY;
	private float lastX;
	private float lastY;
	private boolean isBeingDragged = false;
	/**
	 * Fixed for the whole drag; a drag that starts downward never turns into an upward pull.
	 */
	private boolean pullingDown = false;

	public ScrollBase(Context context) {
		super(context);
		init(context, null);
	}

	public ScrollBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headLayout = new ScrollLoadingLayoutHead(context, 0);
		addView(headLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the content all the space the two indicators leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		footLayout = new ScrollLoadingLayoutFoot(context, 0);
		addView(footLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Both indicators are moved out of sight by negative padding; a pull scrolls them in.
		headHeight = measureHeight(headLayout);
		footHeight = measureHeight(footLayout);
		setPadding(0, -headHeight, 0, -footHeight);
		// Both indicators start in their reset look, matching the STATE_RESET states.
		headLayout.reset();
		footLayout.reset();
	}

	private static int measureHeight(View view) {
		// Measured before any layout pass, so each height is the indicator's own wanted height,
		// whatever the parent size.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content is scrolled to its very top, so a downward drag becomes a pull. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the content is scrolled to its very end, so an upward drag becomes a pull. */
	protected abstract boolean isReadyForPullUp();

	/** Extra conditions of the subclass (loading, locks) for starting a pull. */
	protected boolean canPullDown() {
		return true;
	}

	protected boolean canPullUp() {
		return true;
	}

	/** A pull up released far enough; by default asks the listener for more. */
	protected void onPullUpReleased() {
		if (refreshListener != null) {
			refreshListener.onBottomAction();
		}
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * Turns pulling down off. With showDisabled the indicator can still be pulled into view in
	 * its disabled look; otherwise a downward drag only scrolls the content.
	 */
	public void disableHead(boolean showDisabled) {
		headMode = showDisabled ? MODE_DISABLED_SHOWN : MODE_DISABLED;
		headLayout.disable();
	}

	/** Like disableHead, for pulling up. */
	public void disableFoot(boolean showDisabled) {
		footMode = showDisabled ? MODE_DISABLED_SHOWN : MODE_DISABLED;
		footLayout.disable();
	}

	public void enableFoot() {
		footMode = MODE_ENABLED;
		footLayout.enable();
	}

	protected boolean isFootEnabled() {
		return footMode == MODE_ENABLED;
	}

	/** Shows the upper indicator as refreshing, without asking the listener. */
	protected void showHeadRefreshing() {
		headState = STATE_REFRESHING;
		headLayout.refreshing();
		// A negative scroll moves the content down by the head height, bringing the upper
		// indicator fully into view.
		scrollTo(0, -headHeight);
	}

	/** Hides the upper indicator again. */
	protected void resetHead() {
		// reset() is called only on a real state change.
		if (headState != STATE_RESET) {
			headState = STATE_RESET;
			headLayout.reset();
		}
		// During a drag, pull() owns the scroll position, so the content does not jump under the
		// finger.
		if (!isBeingDragged) {
			scrollTo(0, 0);
		}
	}

	protected boolean isHeadRefreshing() {
		return headState == STATE_REFRESHING;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Masking drops the pointer index, so multi-touch actions still compare equal.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// Up or cancel ends any drag, and those events are never stolen from the child.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		// Once a drag has started, every later move goes to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = event.getY();
			lastX = event.getX();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			float dx = event.getX() - lastX;
			// lastY is not updated here, so dy is the total since down; the move must pass the
			// slop and be more vertical than horizontal.
			if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
				if (dy > 0 && mayPullDown()) {
					startDrag(event, true);
				} else if (dy < 0 && mayPullUp()) {
					startDrag(event, false);
				}
			}
			break;
		default:
			break;
		}
		// Returning true takes the gesture from the child, which then receives a cancel.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Down reaches here only if no child took it; it is claimed only when a pull is
			// possible, so other gestures go back to the parent.
			if (mayPullDown() || mayPullUp()) {
				initialY = lastY = event.getY();
				lastX = event.getX();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!isBeingDragged) {
				float dy = event.getY() - lastY;
				// Unlike interception, no horizontal check is made here.
				if (Math.abs(dy) > touchSlop) {
					if (dy > 0 && mayPullDown()) {
						startDrag(event, true);
					} else if (dy < 0 && mayPullUp()) {
						startDrag(event, false);
					}
				}
			}
			// lastY is updated before pull(), which measures from initialY.
			if (isBeingDragged) {
				lastY = event.getY();
				pull();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				release();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean mayPullDown() {
		// No new pull down while the head is refreshing.
		return headMode != MODE_DISABLED && headState != STATE_REFRESHING && canPullDown() && isReadyForPullDown();
	}

	private boolean mayPullUp() {
		// A pull up is allowed even while the head refreshes; release then scrolls back to the
		// refreshing head.
		return footMode != MODE_DISABLED && canPullUp() && isReadyForPullUp();
	}

	private void startDrag(MotionEvent event, boolean down) {
		isBeingDragged = true;
		pullingDown = down;
		// initialY is reset here, so the pull starts from zero rather than jumping by the slop
		// already moved.
		initialY = event.getY();
		lastY = initialY;
	}

	private void pull() {
		if (pullingDown) {
			// Min with 0 stops scrolling past rest when the finger moves back above its start.
			// Example: 300 px down gives -150, which reaches release when headHeight is 120.
			int scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
			scrollTo(0, scroll);
			int state = -scroll >= headHeight ? STATE_RELEASE : STATE_PULL;
			headState = updateLook(headLayout, headState, state, scroll == 0);
		} else {
			// Mirror of the pull down: positive scroll, clamped at 0, also halved.
			int scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
			scrollTo(0, scroll);
			int state = scroll >= footHeight ? STATE_RELEASE : STATE_PULL;
			footState = updateLook(footLayout, footState, state, scroll == 0);
		}
	}

	private static int updateLook(ScrollLoadingLayout layout, int oldState, int newState, boolean atRest) {
		// A pull brought back to its start shows the reset look, whatever the direction.
		if (atRest) {
			if (oldState != STATE_RESET) {
				layout.reset();
			}
			return STATE_RESET;
		}
		// The indicator is told only on a change of state, not on every move.
		if (oldState != newState) {
			if (newState == STATE_RELEASE) {
				layout.releaseToRefresh();
			} else {
				layout.pullToRefresh();
			}
		}
		return newState;
	}

	private void release() {
		if (pullingDown) {
			// In MODE_DISABLED_SHOWN a far pull is still only reset.
			if (headState == STATE_RELEASE && headMode == MODE_ENABLED) {
				showHeadRefreshing();
				if (refreshListener != null) {
					refreshListener.onTopAction();
				}
			} else {
				resetHead();
			}
		} else {
			// Decided before footState is reset below.
			boolean act = footState == STATE_RELEASE && footMode == MODE_ENABLED;
			footState = STATE_RESET;
			footLayout.reset();
			// A head that is refreshing stays in view; otherwise everything scrolls back to rest.
			scrollTo(0, isHeadRefreshing() ? -headHeight : 0);
			// Called after the foot is reset, so the subclass starts from a hidden foot.
			if (act) {
				onPullUpReleased();
			}
		}
	}
}
