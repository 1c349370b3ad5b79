package com.obrabex.apps.guimiquan.period.model;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic for the period model. Months are 1-based; results are local midnight of the day
 * reached, so new VDate(result) gives that day. Month and year ends are crossed as the calendar
 * does.
 */
class DateUtil {

	/**
	 * The day n days after year-month-day; n may be negative.
	 */
	static Date getDateLast(int year, int month, int day, int n) {
		Calendar calendar = Calendar.getInstance();
		// Without clear(), the current time of day would stay in the fields and the result would
		// not be midnight.
		calendar.clear();
		// Calendar months start at 0.
		calendar.set(year, month - 1, day);
		// add carries across month and year ends: 2023-12-31 plus 1 is 2024-01-01, and 2024-03-01
		// minus 1 is 2024-02-29.
		calendar.add(Calendar.DAY_OF_MONTH, n);
		return calendar.getTime();
	}

	/**
	 * The day n days before year-month-day.
	 */
	static Date getDateBefore(int year, int month, int day, int n) {
		// A negative n therefore moves forward.
		return getDateLast(year, month, day, -n);
	}
}
