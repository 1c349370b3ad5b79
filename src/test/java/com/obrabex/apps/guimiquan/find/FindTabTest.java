/*
 * Opens the Find tab and walks its six-cell grid. Each of the first five cells must start its own
 * screen, the feedback cell's tag shows until that cell is tapped, and the last cell starts
 * nothing. Cells are built fresh from the adapter, so each check sees the adapter's current state.
 */
package com.obrabex.apps.guimiquan.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.GMSFeedbackActivity;
import com.obrabex.apps.guimiquan.group.hot.GroupHotActivity;
import com.obrabex.apps.guimiquan.period.PeriodIndexActivity;
import com.obrabex.apps.guimiquan.find.hairstyle.HairstyleSetActivity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Find tab's grid opens each of its screens; the feedback cell's tag goes after its first tap. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

	@Test
	public void gridOpensItsScreens() throws Exception {
		AppDriver.logIn("13800601001", "小找");
		Activity main = AppDriver.launch(2500);
		main.findViewById(R.id.main_tab_find).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.fragment_find_gridview);
		assertEquals(6, grid.getAdapter().getCount());
		TextView label = (TextView) grid.getChildAt(0).findViewById(R.id.item_gridview_find_txt);
		// The label's height inside its compound padding must fit at least one line of text, so
		// the cell text is not clipped.
		assertTrue(label.getHeight() - label.getCompoundPaddingTop() - label.getCompoundPaddingBottom() >= label.getLineHeight());

		// Cell 4 is the feedback cell, which maps to GMSFeedbackActivity in the list below.
		assertEquals(View.VISIBLE, cell(grid, 4).findViewById(R.id.item_gridview_find_txt_tag).getVisibility());
		Class<?>[] opened = { GroupHotActivity.class, HeartHoleListActivity.class, PeriodIndexActivity.class,
				HairstyleSetActivity.class, GMSFeedbackActivity.class };
		for (int i = 0; i < opened.length; i++) {
			cell(grid, i).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(opened[i].getName(), next.getComponent().getClassName());
		}
		// Tapping cell 0 again reads the extra on its intent, since the loop only checked the
		// class.
		assertEquals("from_findList", startedExtra(grid, 0, "from_key"));

		assertEquals(View.GONE, cell(grid, 4).findViewById(R.id.item_gridview_find_txt_tag).getVisibility());
		cell(grid, 5).performClick();
		// The sixth cell starts no activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/**
	 * A null convert view makes the adapter build a new view, so tag visibility reflects the data
	 * after each tap.
	 */
	private static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	/**
	 * Taps a cell and returns one string extra from the activity it started. The grid's context is
	 * the main activity, whose shadow records the starts.
	 */
	private static String startedExtra(GridView grid, int position, String key) {
		cell(grid, position).performClick();
		return shadowOf((Activity) grid.getContext()).getNextStartedActivity().getStringExtra(key);
	}
}
