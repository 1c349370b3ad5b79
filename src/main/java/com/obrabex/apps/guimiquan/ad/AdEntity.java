package com.obrabex.apps.guimiquan.ad;

/**
 * The splash advert answered by the server: the URL of its picture.
 */
public class AdEntity {
	/**
	 * Null until it is set from the server's answer.
	 */
	private String msgUrl;

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}
}
