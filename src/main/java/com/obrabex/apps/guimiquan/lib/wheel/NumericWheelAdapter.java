package com.obrabex.apps.guimiquan.lib.wheel;

/**
 * Wheel items for the whole numbers from min to max inclusive; item 0 is min.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// E.g. 1 to 12 gives 12 items; 5 to 5 gives 1.
		return maxValue - minValue + 1;
	}

	/** The number as text, or null for an index outside the range. */
	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// The minus sign counts: -10 to 5 gives 3.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
