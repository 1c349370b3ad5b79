package com.obrabex.apps.guimiquan.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimishuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tracker's home: today's state and count, as the model computes them from the records. */
@RunWith(RobolectricTestRunner.class)
public class PeriodIndexTest {

	@Test
	public void todaysStateAndCountFollowTheRecords() throws Exception {
		// A period that began two days ago (5 days long): day 3 of it.
		PeriodIndexActivity index = PeriodScreens.open("13900002201", PeriodScreens.day(-2));
		assertState(index, R.drawable.period_state_menstruaction, "经期第", "3", false);

		// Began 36 days ago, 28-day cycle: the predicted period began 8 days ago and is over, the
		// next is due in 20 days, and its fertile window starts tomorrow.
		index = PeriodScreens.open("13900002202", PeriodScreens.day(-36));
		assertState(index, R.drawable.period_state_safe, "距离下次经期还有", "20", false);

		// Began 14 days ago: today is the ovulation day, the next period is due in 14 days.
		index = PeriodScreens.open("13900002203", PeriodScreens.day(-14));
		assertState(index, R.drawable.period_state_easy_pregnancy, "距离下次经期还有", "14", true);
	}

	/**
	 * high and low are exclusive: exactly one pregnancy mark shows.
	 */
	private static void assertState(PeriodIndexActivity index, int icon, String tip, String days, boolean high) {
		assertEquals(icon, shadowOf(((ImageView) index.findViewById(R.id.period_state)).getDrawable()).getCreatedFromResId());
		assertEquals(tip, ((TextView) index.findViewById(R.id.period_coming_tips)).getText().toString());
		assertEquals(days, ((TextView) index.findViewById(R.id.period_coming_days)).getText().toString());
		assertEquals(high, index.findViewById(R.id.period_pregnancy_high).isShown());
		assertEquals(!high, index.findViewById(R.id.period_pregnancy_low).isShown());
		assertTrue(index.findViewById(R.id.period_index_calendar_detail).isShown());
	}
}
