package com.obrabex.apps.guimiquan.period.calendar;

/**
 * One cell of the month grid: its day of month (-1 for a blank cell), its colouring type and its
 * marks.
 */
public class PeriodDetailData {

	/**
	 * Fixed at construction; a cell cannot change from blank to a day or back.
	 */
	private int day;
	/**
	 * -1 normal, 1 predicted period day, 2 fertile day, 3 ovulation day, 4 recorded period day.
	 */
	private int type = -1;
	/**
	 * These flags are independent of type and of each other; one cell can be today, selected and a
	 * period start at once.
	 */
	private boolean today = false;
	private boolean selected = false;
	private boolean periodStart = false;
	private boolean periodEnd = false;
	private boolean hasRecord = false;

	public PeriodDetailData(int day) {
		this.day = day;
	}

	public int getDay() {
		return day;
	}

	/** True for a real day of the month, false for a blank cell. */
	public boolean isUsed() {
		// Any value of 0 or below counts as blank, not only -1.
		return day > 0;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isToday() {
		return today;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isPeriodStart() {
		return periodStart;
	}

	public void setPeriodStart(boolean periodStart) {
		this.periodStart = periodStart;
	}

	public boolean isPeriodEnd() {
		return periodEnd;
	}

	public void setPeriodEnd(boolean periodEnd) {
		this.periodEnd = periodEnd;
	}

	/** True when symptoms are recorded for the day. */
	public boolean isHasRecord() {
		return hasRecord;
	}

	public void setHasRecord(boolean hasRecord) {
		this.hasRecord = hasRecord;
	}
}
