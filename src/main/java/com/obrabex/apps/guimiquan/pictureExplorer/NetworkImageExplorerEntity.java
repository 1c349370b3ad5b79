/*
 * Holds one image's small, big and original URLs, its size and type, and two mutable fields. One
 * is a load state that starts out as loading; the other is a decoded big bitmap, which stays null
 * until set. The dialog reads the load state to decide whether its menu may open, and it reads the
 * bitmap when sharing.
 */
package com.obrabex.apps.guimiquan.pictureExplorer;

import android.graphics.Bitmap;

/**
 * 
 * <p>PROJECT:GuimishuoAndroid<br/>
 * A {@link NetworkImageExplorerEntity} class<br/>
 * <p>
 * 详细说明:NetworkImageExplorerDialog实体类
 * 
 */
public class NetworkImageExplorerEntity {
	
	/**
	 * These three load-state codes are compared against imageLoadState. The dialog opens its menu
	 * only for IMAGE_LOAD_DONE.
	 */
	public static final int IMAGE_LOAD_DONE = 1;
	public static final int IMAGE_LOAD_FAILURE = 2;
	public static final int IMAGE_LOADING = 3;
	
	/**
	 * Image type codes, stored in imageType and passed unchanged to the download logic.
	 */
	public static final int IMAGE_TYPE_DEFAULT = 0;
	public static final int IMAGE_TYPE_GIF = 1;
	public static final int IMAGE_TYPE_LONG_WIDTH = 2;
	public static final int IMAGE_TYPE_LONG_HEIGHT = 3;
	
	
	private String smallUrl;
	private String bigUrl;
	private String originalUrl;
	private int imageSize;
	private int imageType;
	/**
	 * Every new entity counts as loading until setImageLoadState changes it.
	 */
	private int imageLoadState = IMAGE_LOADING;
	/**
	 * Stays null until setBigBitmap is called, and sharing then goes ahead without an attached
	 * image.
	 */
	private Bitmap bigBitmap;
	
	public NetworkImageExplorerEntity(String smallUrl, String bigUrl,
			String originalUrl, int imageSize, int imageType) {
		super();
		this.smallUrl = smallUrl;
		this.bigUrl = bigUrl;
		this.originalUrl = originalUrl;
		this.imageSize = imageSize;
		this.imageType = imageType;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public String getBigUrl() {
		return bigUrl;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public int getImageSize() {
		return imageSize;
	}

	public int getImageType() {
		return imageType;
	}
	
	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
	
	public int getImageLoadState() {
		return imageLoadState;
	}

	public void setImageLoadState(int imageLoadState) {
		this.imageLoadState = imageLoadState;
	}
	
	public Bitmap getBigBitmap() {
		return bigBitmap;
	}

	public void setBigBitmap(Bitmap bigBitmap) {
		this.bigBitmap = bigBitmap;
	}
	
}
