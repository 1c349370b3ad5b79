package com.obrabex.apps.guimiquan.mine.myCollection;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;

/**
 * A collected beauty-secret article: id, picture, read count and title; its page is the
 * beauty-detail H5 page for that id.
 */
public class MyCollectionBeautyEntity {
	/**
	 * Fields start as empty strings, so a getter returns null only after its setter was given
	 * null.
	 */
	private String tid = "";
	private String icon = "";
	private String readCount = "";
	private String title = "";

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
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

	/**
	 * Built on each call from the current tid, so it follows setTid; the id is appended as is.
	 */
	public String getLink() {
		return H5URLConfig.BEAUTY_DETAIL + tid;
	}
}
