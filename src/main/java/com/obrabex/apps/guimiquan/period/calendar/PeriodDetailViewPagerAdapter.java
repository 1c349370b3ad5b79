/*
 * Supplies a ViewPager with 100 month pages, where page 50 is the current month and each step
 * moves one month. For each page, instantiateItem turns the page number into a year and month,
 * asks PeriodDetailLogic for that month's cells, shows them in a grid through a
 * PeriodDetailAdapter, and caches the cells and adapter by page in calendarMap. Grid clicks move
 * the selection and are passed on to the ClickListener. year and month are shared fields rewritten
 * for each page built, and curSelectedItem is one index shared by all pages.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.Calendar.CalendarUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodDetailViewPagerAdapter extends PagerAdapter {
	
	private static final String TAG = PeriodDetailViewPagerAdapter.class.getSimpleName();
	
	private Context _context;
	private PeriodDetailLogic _logic;
	private ClickListener _callBack;
	private Map<String, CalendarData> calendarMap = null;
	int year;
	int month;
	int date;
	/**
	 * Index of the last clicked cell; setCurSelectedItem lets the owner set it from outside.
	 */
	int curSelectedItem;
	
	public PeriodDetailViewPagerAdapter(Context context, PeriodDetailLogic logic, ClickListener callBack) {
		_context = context;
		_logic = logic;
		_callBack = callBack;
		calendarMap = new HashMap<String, CalendarData>();
		year = CalendarUtil.getYear();
		month = CalendarUtil.getMonth();
	}
	
	@Override
	public int getCount() {
		// Fixed page count; with page 50 as the current month, this reaches 50 months back and 49
		// ahead.
		return 100;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)   {
		View v = (View)object;
		((ViewPager)container).removeView(v);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int viewPagerPosition) {
		View view = ((Activity)_context).getLayoutInflater().inflate(R.layout.item_period_detail_viewpager, null);
		
		// Must run first, because it sets the year and month fields that the next call reads.
		getDate(viewPagerPosition);
		
		final List<PeriodDetailData> data = new ArrayList<PeriodDetailData>();
		
		List<PeriodDetailData> temp_data = _logic.getDate(year, month, viewPagerPosition);
		
		// Falls back to a grid with no period data if the logic returns none.
		if(temp_data == null) {
			temp_data = _logic.getBlankData(year, month);
		}
		
		data.addAll(temp_data);
		
		GridView gridView = (GridView)view.findViewById(R.id.period_detail_gridview);

		final PeriodDetailAdapter adapter = new PeriodDetailAdapter(_context, data);

		gridView.setAdapter(adapter);
		
		adapter.notifyDataSetChanged();
		
		// A rebuilt page replaces its earlier entry, so calendarMap holds the newest cells and
		// adapter for each page.
		if(!calendarMap.containsKey(String.valueOf(viewPagerPosition))) {
			calendarMap.put(String.valueOf(viewPagerPosition), new CalendarData(data, adapter));
		} else {
			calendarMap.remove(String.valueOf(viewPagerPosition));
			calendarMap.put(String.valueOf(viewPagerPosition), new CalendarData(data, adapter));
		}
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				SwitchLogger.e(TAG, "gridview clicked,position:" + position);
				// Blank cells (day -1) ignore clicks. The cell at the previous index is deselected
				// in this page's list; the bounds check is there because the index may have been
				// set on another page.
				if(data.get(position).getDay() != -1) {
					if(curSelectedItem < data.size()) {
						data.get(curSelectedItem).setSelected(false);
					}
					data.get(position).setSelected(true);
					adapter.notifyDataSetChanged();
					curSelectedItem = position;
					_callBack.OnClick(viewPagerPosition, position, data, adapter);
				}

			}
		});
		
		((ViewPager) container).addView(view, 0);
		return view;
	}
	
	/**
	 * Splits the distance from page 50 into years and months, adds it to or subtracts it from
	 * today's month, then carries one year when the month leaves 1 to 12. Example: from November,
	 * page 53 gives month 14, so February of next year; from March, page 40 gives month -7, so May
	 * of last year.
	 */
	public void getDate(int position) {
		
		int intervalYear = Math.abs(position - 50) / 12;
		
		int intervalMonth = Math.abs(position - 50) % 12;
		
		if(position - 50 > 0) {
			year = CalendarUtil.getYear() + intervalYear;
			month = CalendarUtil.getMonth() + intervalMonth;
			if(month > 12) {
				year = year + 1;
				month = month - 12;
			} 
		} else {
			
			year = CalendarUtil.getYear() - intervalYear;
			month = CalendarUtil.getMonth() - intervalMonth;
			
			if(month <= 0) {
				year = year - 1;
				month = month + 12;
			}
		}
		SwitchLogger.e(TAG, "getDate,page:" + position + ",year:" + year + ",month:" + month);
			
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, CalendarData> getCalendarData() {
		SwitchLogger.e(TAG, "getCalendarData");
		return calendarMap;
	}
	
	public void setCurSelectedItem(int position) {
		curSelectedItem = position;
	}
	
	/**
	 * Receives the page, the clicked cell index, and that page's cell list and adapter, so the
	 * receiver can change cells and refresh the grid.
	 */
	public interface ClickListener {
		void OnClick(int position, int date, List<PeriodDetailData> data, PeriodDetailAdapter adapter);
	}
}
