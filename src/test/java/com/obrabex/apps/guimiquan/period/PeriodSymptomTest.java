/*
 * Drives the calendar's symptom flow for a user whose period began three days ago. A day in the
 * future hides the add-symptom button until the back-to-today bar is used. For today, two entries
 * are checked in the symptom dialog and confirmed. The calendar is reopened to see them kept and
 * prechecked, and a symptom chip is tapped to check the intent it starts.
 */
package com.obrabex.apps.guimiquan.period;

import static com.obrabex.apps.guimiquan.period.PeriodScreens.days;
import static com.obrabex.apps.guimiquan.period.PeriodScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.AppDriver;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** A day's symptoms on the calendar: recorded, read back, each linked to its tip page. */
@RunWith(RobolectricTestRunner.class)
public class PeriodSymptomTest {

	@Test
	public void recordsSymptomsOfADayAndLinksEachToItsTips() throws Exception {
		PeriodIndexActivity index = PeriodScreens.open("13900002401", PeriodScreens.day(-3));
		Activity detail = PeriodScreens.calendar(index);
		// The calendar opens at today's month, so today's day-of-month number finds its cell on
		// the current page.
		int today = PeriodScreens.day(0).get(Calendar.DAY_OF_MONTH);

		// Future days can't be recorded: next month shows the back-to-today bar instead.
		PeriodScreens.page(detail, 1);
		// Day 1 of next month is always after today.
		tap(detail, 1);
		assertFalse(detail.findViewById(R.id.period_add_symptom).isShown());
		AppDriver.clickText(detail.getWindow().getDecorView(), "回到今天");
		assertTrue(detail.findViewById(R.id.period_add_symptom).isShown());

		// Today: check 痛经 and 头痛 in the list and confirm.
		tap(detail, today);
		detail.findViewById(R.id.period_add_symptom).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_period_symptom_list);
		// The dialog lists eight symptoms; positions 0 and 3 are the two named above.
		assertEquals(8, list.getAdapter().getCount());
		check(list, 0);
		check(list, 3);
		dialog.findViewById(R.id.dialog_period_symptom_ok).performClick();
		// Idling for 100 ms lets the confirm's posted work redraw before the texts and the grid
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(AppDriver.visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("痛经", "头痛", "修改症状")));
		// The trailing + from days() means the cell's symptom mark is visible.
		assertTrue(days(detail, today, today).endsWith("+"));

		// Read back after leaving the calendar and opening it again: shown, and prechecked in the list.
		detail.finish();
		AppDriver.returnResult(detail, index);
		detail = PeriodScreens.calendar(index);
		tap(detail, today);
		assertTrue(days(detail, today, today).endsWith("+"));
		assertTrue(AppDriver.visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("痛经", "头痛", "修改症状")));
		detail.findViewById(R.id.period_add_symptom).performClick();
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_period_symptom_list);
		// Position 3 was checked before and comes back checked; position 1 was never checked.
		assertTrue(((ItemSymptomEntity) list.getAdapter().getItem(3)).isCheck());
		assertFalse(((ItemSymptomEntity) list.getAdapter().getItem(1)).isCheck());
		ShadowDialog.getLatestDialog().dismiss();

		// Each symptom opens its tip page.
		GridView chips = (GridView) detail.findViewById(R.id.period_detail_symptom);
		// Position 1 is the second chip; its URL must carry cateid=4, the id that PeriodSyncTest's
		// upload gives 头痛.
		chips.performItemClick(null, 1, 1);
		// The shadow records the started intent rather than running the H5 screen, so only the
		// target and extras are checked.
		Intent tips = shadowOf(detail).getNextStartedActivity();
		assertEquals(H5Activity.class.getName(), tips.getComponent().getClassName());
		assertTrue(tips.getStringExtra(H5Activity.INTENT_URL).endsWith("/static/h5/yima_symptom.html?cateid=4"));
		assertEquals("症状贴士", tips.getStringExtra(H5Activity.INTENT_TITLE));
	}

	/**
	 * Clicking a row with a freshly built view toggles that entry's check.
	 */
	private static void check(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
