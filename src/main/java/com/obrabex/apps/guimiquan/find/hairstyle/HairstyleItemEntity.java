package com.obrabex.apps.guimiquan.find.hairstyle;

/**
 * One hairstyle article in the lists: id, picture path (CDN-relative), title and the attention
 * count shown as its hot factor.
 */
public class HairstyleItemEntity {
	private String id;
	/**
	 * Relative path; it needs the CDN base before it can be loaded.
	 */
	private String img;
	private String title;
	/**
	 * Kept as text, not parsed into a number here.
	 */
	private String hotFactor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHotFactor() {
		return hotFactor;
	}

	public void setHotFactor(String hotFactor) {
		this.hotFactor = hotFactor;
	}
}
