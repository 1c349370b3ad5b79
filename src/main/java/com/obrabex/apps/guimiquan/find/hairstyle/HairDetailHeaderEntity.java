package com.obrabex.apps.guimiquan.find.hairstyle;

/**
 * Header of a hairstyle detail: description, picture path and the picture's width/height ratio.
 */
public class HairDetailHeaderEntity {
	private String desc;
	private String img;
	/**
	 * Width over height: a ratio of 1.5 shown 300 wide is 200 high.
	 */
	private double ratio;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
}
