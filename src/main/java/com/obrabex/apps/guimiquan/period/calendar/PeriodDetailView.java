/*
 * Groups private view references for a period detail screen: a begin layout, four icons, and grids
 * for calendar days and symptoms.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PeriodDetailView {
	private RelativeLayout period_begin_layout;
	private ImageView period_begin_cancel;
	private ImageView period_begin_icon;
	private ImageView period_stop_cancel;
	private ImageView period_stop_icon;
	private GridView gridView_calendar;
	private GridView gridView_symptom;
}
