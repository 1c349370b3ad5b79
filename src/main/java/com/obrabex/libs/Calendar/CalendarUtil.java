package com.obrabex.libs.Calendar;

import java.util.Calendar;

/**
 * Today's date and month facts; months run from 1 (January) to 12.
 */
public class CalendarUtil {

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDate() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The number of days in the month.
     */
    public static int getMonthMaxDay(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops every field of the current time, so only the date set below counts.
        c.clear();
        // Calendar months count from 0. For example, month 2 of a leap year gives 29 days.
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The weekday of the month's first day: 1 for Sunday through 7 for Saturday.
     */
    public static int getTheFirstDayOfWeek(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(Calendar.DAY_OF_WEEK);
    }
}
