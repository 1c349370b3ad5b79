package com.obrabex.apps.guimiquan.find.hairstyle;

/**
 * One block of a hairstyle detail. type 1 is a picture (detail is its path, ratio its width/height
 * ratio); any other type is a text step (detail is the text, step its number among the steps).
 */
public class HairstyleDetailContentEntity {
	private int type;
	private String detail;
	/**
	 * Only meaningful when type is 1.
	 */
	private double ratio;
	/**
	 * Only meaningful for text steps, that is, any type other than 1.
	 */
	private int step;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
