package com.obrabex.apps.guimiquan.period.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A calendar day (year, month 1-12, day of month) with no time of day. Serializable, because
 * VPeriod keeps two of them and is persisted.
 */
public class VDate implements Serializable {
	/**
	 * Kept fixed so stored VPeriod objects still read back; the field names and types are part of
	 * the stored form, so renaming them breaks reading.
	 */
	private static final long serialVersionUID = 1L;

	private final int _year;
	private final int _month;
	private final int _day;

	/**
	 * No check here; create is the validating way in.
	 */
	private VDate(int year, int month, int day) {
		_year = year;
		_month = month;
		_day = day;
	}

	/**
	 * The local calendar day that contains date.
	 */
	public VDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		_year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0 for January.
		_month = calendar.get(Calendar.MONTH) + 1;
		_day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The local calendar day that contains the instant, e.g. a value from getTime().
	 */
	public VDate(long millis) {
		this(new Date(millis));
	}

	/**
	 * Returns null when the fields do not name a real day: month outside 1-12, or day outside 1 to
	 * the month's length (February 29 only in leap years).
	 */
	public static VDate create(int year, int month, int day) {
		if (year < 1 || month < 1 || month > 12 || day < 1 || day > getMonthDays(year, month)) {
			return null;
		}
		return new VDate(year, month, day);
	}

	public int getYear() {
		return _year;
	}

	/** 1 for January to 12 for December. */
	public int getMonth() {
		return _month;
	}

	/** Day of the month, from 1. */
	public int getDay() {
		return _day;
	}

	/**
	 * Local midnight at the start of this day, in milliseconds; new VDate(getTime()) gives this day
	 * back.
	 */
	public long getTime() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time of day, so the result is midnight.
		calendar.clear();
		calendar.set(_year, _month - 1, _day);
		return calendar.getTimeInMillis();
	}

	/**
	 * Negative when this day is before other, 0 on the same day, positive when after.
	 */
	public int compare(VDate other) {
		if (_year != other._year) {
			return _year < other._year ? -1 : 1;
		}
		if (_month != other._month) {
			return _month < other._month ? -1 : 1;
		}
		if (_day != other._day) {
			return _day < other._day ? -1 : 1;
		}
		return 0;
	}

	/**
	 * The number of days between the two days, whichever comes first: 0 for the same day, 1 for
	 * neighbouring days, e.g. Dec 31 and Jan 1.
	 */
	public static int getDuration(VDate date1, VDate date2) {
		// Counted in days, not from getTime() differences, so a 23- or 25-hour day around a clock
		// change still counts as one.
		return (int) Math.abs(date1.toDayNumber() - date2.toDayNumber());
	}

	/**
	 * Days since 1970-01-01 in the Gregorian calendar, counted on the fields alone so that no time
	 * zone or daylight saving change can shift it.
	 */
	private long toDayNumber() {
		// Counts years from March 1, so a leap day falls at the end of its year. For 1970-01-01:
		// year 1969, era 4, yearOfEra 369, dayOfYear 306, dayOfEra 135080, and 4 * 146097 + 135080
		// - 719468 = 0.
		int year = _month <= 2 ? _year - 1 : _year;
		long era = (year >= 0 ? year : year - 399) / 400;
		long yearOfEra = year - era * 400;
		// Months run from March as 0 to February as 11; (153 * m + 2) / 5 gives the days before
		// month m, e.g. 306 before January (m = 10).
		long dayOfYear = (153 * (_month + (_month > 2 ? -3 : 9)) + 2) / 5 + _day - 1;
		long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
		return era * 146097 + dayOfEra - 719468;
	}

	private static int getMonthDays(int year, int month) {
		switch (month) {
		case 2:
			// Gregorian rule: 1900 is not a leap year, 2000 is.
			boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
			return leap ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}
}
