package com.obrabex.libs.smile;

/**
 * One smiley: its code as typed in text (for example "[微笑]") and the drawable shown for it. A null
 * face name marks a cell that is not a smiley (an empty cell or the delete key).
 */
public class SmileItem {

	private String faceName;
	/**
	 * A drawable resource id, as found by SmileParser.
	 */
	private int sourseId;

	public SmileItem(String faceName, int sourseId) {
		this.faceName = faceName;
		this.sourseId = sourseId;
	}

	public String getFaceName() {
		return faceName;
	}

	public int getSourseId() {
		return sourseId;
	}
}
