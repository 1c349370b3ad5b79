package com.obrabex.libs.pictureBrowser;

import android.graphics.drawable.Drawable;

import com.obrabex.libs.webCache.WebCache;

import java.io.File;

/**
 * One picture of a PictureBrowser: either three addresses (small picture shown first, detail
 * picture, original) or two pictures already at hand. Its sign tells how far showing it has got.
 */
public class PictureBrowserDataEntity {

	/** Nothing shown yet. */
	public static final int SIGN_NONE = 0;
	/** The detail picture is shown. */
	public static final int SIGN_LOADED = 1;
	/** Shown from pictures given at hand; there are no files or addresses behind them. */
	public static final int SIGN_DRAWABLE = 2;
	/** The detail picture is loading. */
	public static final int SIGN_LOADING = 3;
	/** The detail picture could not be loaded. */
	public static final int SIGN_FAIL = 4;

	private String smallUrl = null;
	private String detailUrl = null;
	private String originalUrl = null;
	private int imageType = 0;
	private int imageSize = 0;
	private WebCache smallWebCache = null;
	private Drawable defDrawable = null;
	private Drawable detailDrawable = null;
	/**
	 * Starts at SIGN_NONE for the address form; the drawable form sets SIGN_DRAWABLE. Outside this
	 * package it can only be read, since setPictureSign is package-private.
	 */
	private int pictureSign = SIGN_NONE;

	/**
	 * Handed to PictureBrowserMoreClickListener as the loaded files. They stay null until
	 * something in this package sets them.
	 */
	File defaultFile = null;
	File detailFile = null;

	/**
	 * @param smallUrl      small picture, shown while the detail picture loads
	 * @param detailUrl     picture shown in the browser
	 * @param originalUrl   full picture
	 * @param imageType     0 plain, 1 GIF, 2 and 3 long picture
	 * @param imageSize     size of the original in bytes, 0 if unknown
	 * @param smallWebCache where the small picture comes from
	 */
	public PictureBrowserDataEntity(String smallUrl, String detailUrl, String originalUrl,
			int imageType, int imageSize, WebCache smallWebCache) {
		this.smallUrl = smallUrl;
		this.detailUrl = detailUrl;
		this.originalUrl = originalUrl;
		this.imageType = imageType;
		this.imageSize = imageSize;
		this.smallWebCache = smallWebCache;
	}

	/**
	 * A picture at hand: defDrawable is shown while detailDrawable is missing.
	 */
	public PictureBrowserDataEntity(Drawable defDrawable, Drawable detailDrawable) {
		this.defDrawable = defDrawable;
		this.detailDrawable = detailDrawable;
		// This form keeps no addresses, files or web cache, so those getters return null and the
		// image type and size stay 0.
		this.pictureSign = SIGN_DRAWABLE;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public int getImageType() {
		return imageType;
	}

	public int getPictureSign() {
		return pictureSign;
	}

	String getSmallUrl() {
		return smallUrl;
	}

	int getImageSize() {
		return imageSize;
	}

	WebCache getSmallWebCache() {
		return smallWebCache;
	}

	Drawable getDefDrawable() {
		return defDrawable;
	}

	Drawable getDetailDrawable() {
		return detailDrawable;
	}

	void setPictureSign(int pictureSign) {
		this.pictureSign = pictureSign;
	}
}
