/*
 * Builds 42-cell month grids for a paged period calendar and passes period and symptom edits to
 * the shared PeriodModel. getDate lays out one month, flags days that have symptom records and
 * period starts and ends, then setAllMonthDateState paints period, fertile-window and ovulation
 * ranges onto the cells by priority. Each page's period list is cached in _periodMap for
 * deletePeriod and getPeriodList, while _periodList holds whatever list getDate or deletePeriod
 * loaded last, and getPeriodStart and getPeriodEnd read that. Edits go through model callbacks; on
 * failure the code is turned into a dialog or tip before the caller's SetCallBack hears of it.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.SymptomModle;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.Calendar.CalendarUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeriodDetailLogic {
	
	private static final String TAG = PeriodDetailLogic.class.getSimpleName();
	
	private Context _context;
	private CallBack _callBack;
	private PeriodModel _model;
	private SymptomModle _symptomModel;
	/**
	 * Period lists keyed by pager page number as a string; an entry is written only when getDate
	 * finds at least one period for that page's month.
	 */
	private Map<String, List<VPeriod>> _periodMap;
	/**
	 * Stays true until the first grid that contains today's date is built; only that grid reports
	 * today's cell to the CallBack and preselects it, and later grids only flag it as today.
	 */
	private boolean _isSelectToday = false;
	
	/**
	 * The list from the most recent getDate or deletePeriod call, not necessarily the page on
	 * screen; may be null.
	 */
	private List<VPeriod> _periodList;
	
	public PeriodDetailLogic(Context context, CallBack callBack) {
		_context = context;
		_callBack = callBack;
		_isSelectToday = true;
		_model = PeriodModel.getInstance();
		// The model is initialised with the context before the symptom data is read from it.
		_model.init(_context);
		_symptomModel = _model.getSymptomData();
		_periodMap = new HashMap<String, List<VPeriod>>();
	}
	
	/**
	 * Day d sits at index d + cur_first_week - 2, and cells outside the month get day -1; for
	 * example, with cur_first_week 3, indices 0 and 1 are blank and day 1 is at index 2. Never
	 * returns null; with no period list every day cell keeps type -1.
	 */
	public List<PeriodDetailData> getDate(int year, int month, int page) {
		int cur_max_date = CalendarUtil.getMonthMaxDay(year, month);
		int cur_first_week = CalendarUtil.getTheFirstDayOfWeek(year, month);
		
		boolean isPriodNull = false;

		PeriodModel model = PeriodModel.getInstance();
		model.init(_context);
		
		// Replaces the shared _periodList, so getPeriodStart and getPeriodEnd now describe this
		// month.
		_periodList = model.getPeriodData(year, month);
		
		if(_periodList == null) {
			SwitchLogger.e(TAG, "get periodList null,year:" + year + ",month:" + month);
			isPriodNull = true;
		}
		
		if(!isPriodNull) {
			if(_periodList.size() > 0) {
				SwitchLogger.e(TAG, "startdate:" + _periodList.get(0).getStartDate().getDay()
						+ ",duration:" + _periodList.get(0).getDuration() + ",cycle:" + _periodList.get(0).getCyclePeriod());
				if(_periodMap.containsKey(String.valueOf(page))) {
					_periodMap.remove(String.valueOf(page));
				}
				// An empty list is not cached, so an earlier list for this page stays in the map.
				_periodMap.put(String.valueOf(page), _periodList);
			}
		}
		
		// Ends up as the number of leading blank cells and serves as the day-to-index offset in
		// markDateState. Only blanks at index 7 or less count, which covers every leading blank
		// (at most six) but no trailing blank, since those come after day 28. Example:
		// cur_first_week 3 gives blanks at 0 and 1, so filepath is 2.
		int filepath = 0;
		List<PeriodDetailData> data = new ArrayList<PeriodDetailData>();
		for(int i = 0; i < 42; ++i) {
			int temp_day = i - (cur_first_week - 2);
			if(temp_day <= 0 || temp_day > cur_max_date) {
				temp_day = -1;
				if(i <= 7) {
					filepath = i + 1;
				}
			}
			PeriodDetailData temp_data = new PeriodDetailData(temp_day);
			
			if(temp_day != -1) {
				
				VDate date = VDate.create(year, month, temp_day);
				
				// -1 means no range yet; markDateState only ever raises it.
				temp_data.setType(-1);
				
				List<ItemSymptomEntity> temp_symptomList = getSymptom(date);
				
				if(temp_symptomList != null && temp_symptomList.size() > 0) {
					SwitchLogger.e(TAG, "has record:" + temp_day);
					temp_data.setHasRecord(true);
				} else {
					temp_data.setHasRecord(false);
				}
				
				// The isPriodNull guard keeps the loop off a null list; start and end flags are
				// set only for periods the model counts as records.
				for(int j = 0; (!isPriodNull) && j < _periodList.size(); ++j) {
					VPeriod temp_period = _periodList.get(j);
	
					if(_model.isPeriodRecord(temp_period) && _periodList.get(j).getStartDate().compare(VDate.create(year, month, temp_day)) == 0) {
						temp_data.setPeriodStart(true);
					}
					
					if(_model.isPeriodRecord(temp_period) && _periodList.get(j).getEndDate().compare(VDate.create(year, month, temp_day)) == 0) {
						temp_data.setPeriodEnd(true);
					}
				}
			}
			
			// Compares against the current date from CalendarUtil; the first match after
			// construction also fires getTodaySelect with the cell index and preselects that cell.
			if((temp_day != -1 || i <= 5) && year == CalendarUtil.getYear() && month == CalendarUtil.getMonth() && temp_day == CalendarUtil.getDate()) {
				SwitchLogger.e(TAG, "set today");
				temp_data.setToday(true);
				
				if(_isSelectToday) {
					_callBack.getTodaySelect(i);
					_isSelectToday = false;
					temp_data.setSelected(true);
				}

			}
			
			data.add(temp_data);
		}
		if(!isPriodNull) {
			setAllMonthDateState(data, _periodList, year, month, filepath);
		}
		
		return data;
	}
	
	/**
	 * For each period, paints its days as 4 (or 1 when the model does not count it as a record),
	 * then the pregnancy window as 2, then the ovulation day as 3. Order matters: markDateState
	 * never lowers a type, so a 4 survives the later 2 and 3 marks, but a 1 can be replaced by
	 * them.
	 */
	private void setAllMonthDateState(List<PeriodDetailData> monthDate, List<VPeriod> periodData, int year, int month, int filepath) {
		for(int i = 0; i < periodData.size(); i++) {
			VPeriod period = periodData.get(i);
			boolean isRecord = false;
			if(_model.isPeriodRecord(period)) {
				isRecord = true;
			}
			setMonthDateState(monthDate, period.getStartDate(), period.getEndDate(), year, month, 4,
					filepath, isRecord);
			setMonthDateState(monthDate, period.getPeriodPregnantStart(), period.getPeriodPregnantEnd(), year, month, 2, 
					filepath, isRecord);
			setMonthDateState(monthDate, period.getPeriodOvulation(), period.getPeriodOvulation(), year, month, 3, 
					filepath, isRecord);
		}
	}
	
	/**
	 * Clips the range to this month before marking: a start in the month with a later end runs to
	 * the month's last day, and an earlier start with an end in the month runs from day 1. A range
	 * with neither end in this month marks nothing. Example: a period from the 28th of last month
	 * to the 3rd marks days 1 to 3 here.
	 */
	private void setMonthDateState(List<PeriodDetailData> monthDate, VDate startDate, VDate endDate, int year,
			int month, int state, int filepath, boolean isRecord) {
		boolean startInMonth = isDateInMonth(startDate, year, month);
		boolean endInMonth = isDateInMonth(endDate, year, month);
		
		
		if(startInMonth) {
			if(endInMonth) {
				markDateState(monthDate, startDate, endDate, state, filepath, isRecord);
			} else {
				markDateState(monthDate, startDate, getMonthEndDate(year, month), state, filepath, isRecord);
			}
		} else {
			if(endInMonth) {
				markDateState(monthDate, getMonthStartDate(year, month), endDate, state, filepath, isRecord);
			}
		}
	}
	
	/**
	 * Maps day d to cell d + filepath - 1 and writes state unless the cell already holds a higher
	 * type; equal types are rewritten. Example: with filepath 2, days 5 to 7 fill cells 6 to 8.
	 * Both dates must lie in the same month, or the day loop and list index go wrong.
	 */
	private void markDateState(List<PeriodDetailData> monthDate, VDate startDate, VDate endDate, int state, int filepath, boolean isRecord) {

		for(int i = startDate.getDay(); i <= endDate.getDay(); i++) {
			PeriodDetailData itemData = monthDate.get(i + filepath - 1);
			int oldType = itemData.getType();
			if(oldType <= state) {
				itemData.setType(state);
				if(state == 4 && !isRecord) {
					itemData.setType(1);
				}
			}			
		}
	}
	
	private VDate getMonthStartDate(int year, int month) {
		return VDate.create(year, month, 1);
	}
	
	private VDate getMonthEndDate(int year, int month) {
		return VDate.create(year, month, CalendarUtil.getMonthMaxDay(year, month));
	}
	
	/**
	 * Only year and month are compared; the day is ignored.
	 */
	private boolean isDateInMonth(VDate date, int year, int month) {
		boolean result = false;
		
		if(date.getYear() == year && date.getMonth() == month) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Same layout as getDate but with no model data. Every in-month day is kept, but blanks are
	 * kept only up to index 5, which covers the leading blanks and drops the trailing ones, so the
	 * list is shorter than 42.
	 */
	public List<PeriodDetailData> getBlankData(int year, int month) {
		int cur_max_date = CalendarUtil.getMonthMaxDay(year, month);
		int cur_first_week = CalendarUtil.getTheFirstDayOfWeek(year, month);
		
		
		List<PeriodDetailData> data = new ArrayList<PeriodDetailData>();
		for(int i = 0; i < 42; ++i) {
			int temp_day = i - (cur_first_week - 2);
			if(temp_day <= 0 || temp_day > cur_max_date) {
				temp_day = -1;
			}
			PeriodDetailData temp_data = new PeriodDetailData(temp_day);
			
			if(temp_day != -1 || i <= 5) {
				if(year == CalendarUtil.getYear() && month == CalendarUtil.getMonth() && temp_day == CalendarUtil.getDate()) {
					temp_data.setToday(true);
				}
				
				data.add(temp_data);
			}
		}
		
		return data;
	}
	
	/**
	 * Returns the list getDate cached for that page, or null if that page's month never had
	 * periods loaded.
	 */
	public List<VPeriod> getPeriodList(int page) {
		List<VPeriod> result = null;
		String str_page = String.valueOf(page);
		if(_periodMap.containsKey(str_page)) {
			result = _periodMap.get(String.valueOf(page));
		}
		
		return result;
	}
	
	/**
	 * On failure the code is shown to the user before callBack.onFail runs; on success the VPeriod
	 * the model returns is dropped and only onSucc is called.
	 */
	public void setPeriodEndDate(VDate vDate, VPeriod newPeriod, final SetCallBack callBack) {
		_model.setEndDate(vDate, newPeriod, new PeriodModel.Callback() {
			@Override
			public void onSucc(VPeriod period) {
				SwitchLogger.d(TAG, "setEnddate succ");
				callBack.onSucc();
			}

			@Override
			public void onFail(int code) {
				SwitchLogger.d(TAG, "setEnddate fail:" + code);
				showFailInfo(code);
				callBack.onFail();
			}
		});
	}
	
	/**
	 * Same flow as setPeriodEndDate, for the start date.
	 */
	public void setPeriodStartDate(VDate vDate, VPeriod newPeriod, final SetCallBack callBack) {
		SwitchLogger.e(TAG, "setPeriodStartDate,date:" + vDate.getDay());
		
		_model.setStartDate(vDate, newPeriod, new PeriodModel.Callback() {

			@Override
			public void onSucc(VPeriod period) {
				SwitchLogger.d(TAG, "setstartdate succ");
				callBack.onSucc();
			}

			@Override
			public void onFail(int code) {
				SwitchLogger.d(TAG, "setstartdate fail:" + code);
				showFailInfo(code);
				callBack.onFail();
			}
		});
	}
	
	/**
	 * Deletes the periods of the page's cached list that start on that day. The list also holds
	 * neighbouring months' periods, so the whole date is matched.
	 */
	public void deletePeriod(int year, int month, int date, int page) {
		SwitchLogger.e(TAG, "deletePeriod,date:" + date);

		// Also replaces the shared _periodList, so afterwards getPeriodStart and getPeriodEnd read
		// this page's list, or return empty arrays if none is cached.
		_periodList = _periodMap.get(String.valueOf(page));
		
		if(_periodList == null || (_periodList != null && _periodList.size() == 0)) {
			SwitchLogger.d(TAG, "deletePeriod, periodlist is not null");
		} else {
			// Does not stop at the first match, so every cached period starting on that date is
			// passed to the model.
			for(int i = 0; i < _periodList.size(); ++i) {
				if(_periodList.get(i).getStartDate().compare(VDate.create(year, month, date)) == 0) {
					SwitchLogger.e(TAG, "deletePeriod");
					_model.delectPeriod(_periodList.get(i));
				}
			}
		}
	}
	
	/**
	 * Asks the model to create a period starting on that day, with the same failure handling as
	 * the setters.
	 */
	public void addPeriodStartDate(int year, int month, int date, final SetCallBack callBack) {
		SwitchLogger.e(TAG, "addPeriodStartDate,date:" + date);
		// 添加一个经期
		_model.addPeriod(year, month, date, new PeriodModel.Callback() {
			
			@Override
			public void onSucc(VPeriod period) {
				SwitchLogger.d(TAG, "addPeriod succ");
				callBack.onSucc();
			}
			
			@Override
			public void onFail(int code) {
				SwitchLogger.d(TAG, "addPeriod onFail");
				showFailInfo(code);
				callBack.onFail();
			}
		});
	}
	
	
	
	public void startH5Activity(String url, String title) {
		Intent intent = new Intent(_context, H5Activity.class);
		intent.putExtra(H5Activity.INTENT_URL, url);
		intent.putExtra(H5Activity.INTENT_TITLE, title);
		_context.startActivity(intent);
	}
	
	/**
	 * Returns only day numbers, with no month or year, in list order; the array is empty when no
	 * list is loaded.
	 */
	public int[] getPeriodStart() {
		if(_periodList == null) {
			return new int[0];
		}
		int[] periodStart = new int[_periodList.size()];
		for(int i = 0; i < _periodList.size(); i++) {
			periodStart[i] = _periodList.get(i).getStartDate().getDay();
		}
		return periodStart;
	}
	
	/**
	 * Same as getPeriodStart, for end dates.
	 */
	public int[] getPeriodEnd() {
		if(_periodList == null) {
			return new int[0];
		}
		int[] periodEnd = new int[_periodList.size()];
		for(int i = 0; i < _periodList.size(); i++) {
			periodEnd[i] = _periodList.get(i).getEndDate().getDay();
		}
		return periodEnd;
	}
	
	/**
	 * May return null; getDate treats null and empty alike as no record.
	 */
	public List<ItemSymptomEntity> getSymptom(VDate date) {
		List<ItemSymptomEntity> temp = _symptomModel.getSymptom(date);
		if(temp != null) {
			SwitchLogger.e(TAG, "getSymptom:" + date.getDay() + "," + date.getMonth() + "," + date.getYear() + ",size:" + temp.size());
		}
		return temp;
	}
	
	/**
	 * data must not be null, since its size is logged before the save; each save also counts one
	 * event under a fixed key.
	 */
	public void saveSymptom(int year, int month, int date, List<ItemSymptomEntity> data) {
		SwitchLogger.e(TAG, "save symptom, date: " + date + ", symptom list: " + data.size());
		_symptomModel.saveSymptom(year, month, date, data);
		MtaNewCfg.count(_context, "v180_yima_symptomNum");
	}
	
	/**
	 * Codes 10 and 16 share one dialog text, 11 and 12 share another, and 13 has a third, while 14
	 * and 15 show fixed text through Tip. Any other code shows nothing, though the caller's onFail
	 * still runs.
	 */
	private void showFailInfo(int code) {
		SwitchLogger.d(TAG, "setEnddate fail:" + code);
		switch(code) {
		case 10:
			showOftenDialog(R.string.period_detail_period_often);
			break;
		case 11:
			showOftenDialog(R.string.period_detail_not_remember);
			break;
		case 12:
			showOftenDialog(R.string.period_detail_not_remember);
			break;
		case 13:
			showOftenDialog(R.string.period_detail_cant_set_end);
			break;
		case 14:
			Tip.show(_context, "不能设置未来日期");
			break;
		case 15:
			Tip.show(_context, "没有设置默认值");
			break;
		case 16:
			showOftenDialog(R.string.period_detail_period_often);
		}
	}
	
	/**
	 * Builds a one-button dialog from the given string resource and shows it at once; neither
	 * callback does any work here.
	 */
	private void showOftenDialog(int tip) {
		new GmqAlertDialog(_context, _context.getResources().getString(tip), "确 定", null, new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				return false;
			}
			
			@Override
			public void onCancel() {
				
			}
		}).show();
	}
	
	/**
	 * Receives the grid index of today's cell, at most once per PeriodDetailLogic.
	 */
	public interface CallBack {
		void getTodaySelect(int position);
	}
	
	/**
	 * Result of an edit request; onFail comes after the message from showFailInfo.
	 */
	public interface SetCallBack {
		void onSucc();
		void onFail();
	}
}
