package com.obrabex.apps.guimiquan.lib.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.lib.scroll.internal.ScrollLoadingLayoutVisibleFoot;

/**
 * The app's pull-to-refresh list. Pull down asks the listener for onTopAction; reaching the end
 * of the list (or pulling up there) asks for onBottomAction, as long as the last page was not
 * empty. A footer row at the end of the ListView shows loading, failed (tap to retry) or "no
 * more". The ListView gets no header of its own, so callers' positions stay as they are.
 * <p>
 * The owner reports each request: onTopAction/onBottomAction when it starts one, then
 * ...Success(count of items received) or ...Failed. While a request runs no other one is asked
 * for. A page of 0 items ends the paging until the next refresh.
 */
public class ScrollListView extends ScrollBase<ListView> {

	/**
	 * visibleFoot draws the footer's states; visibleFootView is its view, shown or hidden as a
	 * whole.
	 */
	private ScrollLoadingLayoutVisibleFoot visibleFoot;
	private View visibleFootView;

	/**
	 * A request is only asked for while both of these are false, so at most one runs at a time.
	 */
	private boolean topLoading = false;
	private boolean bottomLoading = false;
	/** False once a page came back empty: no more automatic loads at the end. */
	private boolean hasMore = true;
	/** After a failed load the end does not load again until the user scrolls or taps the footer. */
	private boolean waitAfterFail = false;
	/**
	 * Set by lockPullDownUntilRequestBack; cleared by any success or failure report, but not by
	 * onRefreshComplete.
	 */
	private boolean pullDownLocked = false;
	/**
	 * At most one end check is queued, however many scroll events come in one frame.
	 */
	private boolean endCheckPosted = false;

	public ScrollListView(Context context) {
		super(context);
		initFoot(context);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFoot(context);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes (id, visibility...) stay with this frame, not the inner list.
		return new ListView(context);
	}

	private void initFoot(Context context) {
		visibleFoot = new ScrollLoadingLayoutVisibleFoot(context);
		visibleFootView = visibleFoot.getView();
		// The footer sits in a frame so hiding it leaves a row of no height.
		FrameLayout footFrame = new FrameLayout(context);
		footFrame.addView(visibleFootView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		visibleFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only retries after a failure; in other states the footer ignores taps.
				if (waitAfterFail) {
					waitAfterFail = false;
					tryBottomAction();
				}
			}
		});
		// Not selectable, so item clicks never reach the callers with the footer's position.
		refreshableView.addFooterView(footFrame, null, false);
		refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The user dragging the list lifts the wait after a failure, so reaching the end
				// loads again.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					waitAfterFail = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// the footer alone is no end of a list: its first page is still to come
				if (totalItemCount > refreshableView.getFooterViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount) {
					checkEndLater();
				}
			}
		});
	}

	// ---- pull hooks ----

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = refreshableView.getAdapter();
		// With nothing to scroll, the top counts as reached.
		if (adapter == null || refreshableView.getChildCount() == 0) {
			return true;
		}
		if (refreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = refreshableView.getChildAt(0);
		// Position 0 alone may be partly scrolled out, so its top must also be at the padding.
		return first.getTop() >= refreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = refreshableView.getAdapter();
		if (adapter == null || refreshableView.getChildCount() == 0) {
			return true;
		}
		// The adapter from getAdapter includes the footer row, so the end is reached only with the
		// footer in view.
		if (refreshableView.getLastVisiblePosition() < adapter.getCount() - 1) {
			return false;
		}
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		// The last row must end above the bottom padding, not just be partly visible.
		return last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}

	@Override
	protected boolean canPullDown() {
		// A pull-down is refused during a refresh but allowed while a later page loads;
		// onTopActionSuccess then clears that load's state.
		return !pullDownLocked && !topLoading;
	}

	@Override
	protected boolean canPullUp() {
		return hasMore && !topLoading && !bottomLoading;
	}

	@Override
	protected void onPullUpReleased() {
		waitAfterFail = false;
		tryBottomAction();
	}

	/** Asks the listener for the next page when the end is reached and nothing is loading. */
	private void tryBottomAction() {
		if (refreshListener == null || !isFootEnabled() || !hasMore || topLoading || bottomLoading
				|| waitAfterFail) {
			return;
		}
		refreshListener.onBottomAction();
	}

	/**
	 * Looks again after the current layout pass whether the end is in view, and if so asks for
	 * the next page; the listener is never called from inside the ListView's layout.
	 */
	private void checkEndLater() {
		if (endCheckPosted) {
			return;
		}
		endCheckPosted = true;
		post(new Runnable() {
			@Override
			public void run() {
				// Cleared first, so a later scroll can queue a new check.
				endCheckPosted = false;
				ListView listView = refreshableView;
				Adapter adapter = listView.getAdapter();
				// Checked again here because the data may have changed since the scroll event.
				if (adapter != null && listView.getChildCount() > 0
						&& listView.getLastVisiblePosition() >= adapter.getCount() - 1) {
					tryBottomAction();
				}
			}
		});
	}

	// ---- what the owner reports ----

	/** A refresh from the top has started. */
	public void onTopAction() {
		topLoading = true;
	}

	/** Shows the top indicator as refreshing, as if the user had pulled. */
	public void setRefreshShow() {
		showHeadRefreshing();
	}

	/** A new first page: paging starts over, whatever load of a later page was still running. */
	public void onTopActionSuccess(int count) {
		topLoading = false;
		bottomLoading = false;
		pullDownLocked = false;
		waitAfterFail = false;
		resetHead();
		// A refresh of 0 items shows the complete label at once and stops paging.
		hasMore = count > 0;
		showFoot();
		if (hasMore) {
			visibleFoot.setNullFoot();
			// A first page too short to fill the list leaves the end in view without any scroll,
			// so it is checked here.
			checkEndLater();
		} else {
			visibleFoot.onComplete();
		}
	}

	public void onTopActionFailed() {
		topLoading = false;
		pullDownLocked = false;
		resetHead();
	}

	/** A load of the next page has started. */
	public void onBottomAction() {
		bottomLoading = true;
		showFoot();
		visibleFoot.onLoading();
	}

	public void onBottomActionSuccess(int count) {
		bottomLoading = false;
		pullDownLocked = false;
		waitAfterFail = false;
		hasMore = count > 0;
		if (hasMore) {
			visibleFoot.setNullFoot();
			// Same reason as after a refresh: a short page would otherwise wait for a scroll.
			checkEndLater();
		} else {
			visibleFoot.onComplete();
		}
	}

	public void onBottomActionFailed() {
		bottomLoading = false;
		pullDownLocked = false;
		// Without this the end, still in view, would ask again at once after each failure.
		waitAfterFail = true;
		visibleFoot.onFailed();
	}

	/** Ends a shown refresh (the top indicator hides). */
	public void onRefreshComplete() {
		topLoading = false;
		if (isHeadRefreshing()) {
			resetHead();
		}
	}

	/** No pull-down refresh until the next request reports back. */
	public void lockPullDownUntilRequestBack() {
		pullDownLocked = true;
	}

	/** Loads at the end again after an empty page, e.g. once the list was cleared. */
	public void setLastItemVisibleListener() {
		hasMore = true;
		waitAfterFail = false;
		checkEndLater();
	}

	/** The text shown at the end when there is no more. */
	public void setNoDataString(String noDataString) {
		visibleFoot.setCompleteLabel(noDataString);
	}

	/** Hides the footer row until the next load shows it. */
	public void setiInVisibleFootView() {
		visibleFootView.setVisibility(View.GONE);
	}

	/** A list without paging: no footer row and no loading at the end. */
	public void setNoFoot() {
		disableFoot(false);
	}

	@Override
	public void disableFoot(boolean showDisabled) {
		super.disableFoot(showDisabled);
		// With the footer disabled, tryBottomAction never calls the listener.
		visibleFootView.setVisibility(View.GONE);
	}

	@Override
	public void enableFoot() {
		super.enableFoot();
		showFoot();
	}

	private void showFoot() {
		// A disabled footer stays hidden even when a load starts.
		if (isFootEnabled()) {
			visibleFootView.setVisibility(View.VISIBLE);
		}
	}
}
