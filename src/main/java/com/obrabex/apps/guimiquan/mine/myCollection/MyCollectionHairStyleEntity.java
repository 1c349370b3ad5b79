/*
 * Plain holder for a collected hairstyle item with id, picture, read count and title. Every field
 * starts as an empty string, so getters return "" rather than null until a setter stores null.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

/**
 * A collected hairstyle article: id, picture, read count and title.
 */
public class MyCollectionHairStyleEntity {
	private String id = "";
	private String icon = "";
	private String readCount = "";
	private String title = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
