/*
 * Models one cycle: a start date, a duration and an end date kept consistent with each other, plus
 * a cycle length. The ovulation day is derived from the start date with getDateBefore and an
 * offset of 14. The fertile window runs from getDateBefore(ovulation, 5) to getDateLast(ovulation,
 * 4). The is-methods test a date against these points with inclusive bounds.
 */
package com.obrabex.apps.guimiquan.period.model;

import java.io.Serializable;

public class VPeriod implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _duration;
	private VDate _startDate;
	private VDate _endDate;
	private int _cyclePeriod;

	/**
	 * The order is required. setDuration reads _startDate, so the start date must come first.
	 * While _duration is still 0, setStartDate derives a temporary end date with offset -1, and
	 * setDuration then replaces it.
	 */
	VPeriod(VDate startDate, int duration, int cyclePeriod) {
		this.setStartDate(startDate);
		this.setDuration(duration);
		this.setCyclePeriod(cyclePeriod);
	}

	void setStartDate(VDate startDate) {
		_startDate = startDate;

		/*If update with the endDate of next period, endDate should be set first*/
		if(_endDate != null) {
			// Once an end date exists, moving the start keeps the end fixed and recomputes the
			// duration. The +1 mirrors the _duration - 1 offset used when an end date is derived.
			_duration = VDate.getDuration(_startDate, _endDate) + 1;
		}
		else {
			// This branch runs only while _endDate is still null, which is the first call from the
			// constructor.
			_endDate = new VDate(DateUtil.getDateLast(startDate.getYear(), startDate.getMonth(), startDate.getDay(), _duration - 1));
		}
	}

	/**
	 * The start date stays fixed and the duration follows the new end date.
	 */
	void setEndDate(VDate endDate) {
		_endDate = endDate;
		_duration = VDate.getDuration(_startDate, _endDate) + 1;
	}

	/**
	 * Private and called only from the constructor, after _startDate is set.
	 */
	private void setDuration(int duration) {
		_duration = duration;
		_endDate = new VDate(DateUtil.getDateLast(_startDate.getYear(), _startDate.getMonth(), _startDate.getDay(), _duration - 1));
	}

	void setCyclePeriod(int cyclePeriod) {
		_cyclePeriod = cyclePeriod;
	}

	public int getDuration() {
		return _duration;
	}

	public VDate getStartDate() {
		return _startDate;
	}

	public VDate getEndDate() {
		return _endDate;
	}

	public int getCyclePeriod() {
		return _cyclePeriod;
	}

	public VDate getPeriodOvulation() {
		VDate startDate = this.getStartDate();
		VDate ovulationDate = new VDate(DateUtil.getDateBefore(startDate.getYear(), startDate.getMonth(), startDate.getDay(), 14));

		return ovulationDate;
	}

	public VDate getPeriodPregnantStart() {
		VDate ovulationDate = this.getPeriodOvulation();
		return new VDate(DateUtil.getDateBefore(ovulationDate.getYear(), ovulationDate.getMonth(), ovulationDate.getDay(), 5));
	}

	public VDate getPeriodPregnantEnd() {
		VDate ovulationDate = this.getPeriodOvulation();
		return new VDate(DateUtil.getDateLast(ovulationDate.getYear(), ovulationDate.getMonth(), ovulationDate.getDay(), 4));
	}

	/*
	 * 本周期排卵期
	 */
	boolean isOvulation(VDate date) {
		// Matches only when compare reports equality with the derived ovulation day.
		return date != null && this.getPeriodOvulation().compare(date) == 0;
	}

	/*
	 * 本周期怀孕期(有备孕期的含义)
	 */
	boolean isInPregnant(VDate date) {
		boolean isPregnant = false;

		if(date != null) {
			VDate pregnantStart = this.getPeriodPregnantStart();

			// Both bounds are inclusive: a date equal to the window start or window end counts as
			// inside.
			if(date.compare(pregnantStart) < 0) {
				isPregnant = false;
			}
			else {
				VDate pregnantEnd = this.getPeriodPregnantEnd();

				if(date.compare(pregnantEnd) > 0) {
					isPregnant = false;
				}
				else {
					isPregnant = true;
				}
			}
		}

		return isPregnant;
	}

	/*
	 * 本周期经期
	 */
	boolean isInPeriod(VDate date) {
		boolean isPeriod = false;

		if(date != null) {
			VDate startDate = this.getStartDate();
			// As in isInPregnant, dates equal to the start or end date count as inside the period.
			if(date.compare(startDate) < 0) {
				isPeriod = false;
			}
			else {
				VDate endDate = this.getEndDate();
				if(date.compare(endDate) > 0) {
					isPeriod = false;
				}
				else {
					isPeriod = true;
				}
			}
		}

		return isPeriod;
	}
}
