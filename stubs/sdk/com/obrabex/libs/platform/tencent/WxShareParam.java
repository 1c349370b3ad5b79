// Stand-in for the maker's WeChat share parameters (the wrapper of Tencent's WeChat share SDK).
package com.obrabex.libs.platform.tencent;

import android.graphics.Bitmap;

/**
 * What to share to WeChat: a web page (title, description, link, thumbnail) or a text (the
 * description only), to a chat or to Moments.
 */
public class WxShareParam {

	private String title;
	private String desc;
	private String targetUrl;
	private Bitmap bitmap;
	private boolean toCircle;

	/**
	 * @param toCircle true for Moments, false for a chat
	 */
	public WxShareParam(String appId, String title, String desc, String targetUrl, Bitmap bitmap,
			boolean toCircle) {
		this.title = title;
		this.desc = desc;
		this.targetUrl = targetUrl;
		this.bitmap = bitmap;
		this.toCircle = toCircle;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isToCircle() {
		return toCircle;
	}
}
