/*
 * Builds image URLs for a requested size. A relative path becomes a CDN URL with a '!' size
 * suffix, and the screen width decides which size to request for large pictures. A file name with
 * a size part can also be stripped back to its original name. Size types are the integer constants
 * declared here, and 0 means no suffix.
 */
package com.obrabex.apps.guimiquan.util;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmqUrlUtil {

	private static final String LOG_TAG = GmqUrlUtil.class.getSimpleName();
	public static final int SIZE_TYPE_DEFAULT = 0; // 原图
	public static final int SIZE_TYPE_150 = 1;
	public static final int SIZE_TYPE_300 = 2;
	public static final int SIZE_TYPE_480 = 3;	
	public static final int SIZE_TYPE_640 = 4;
	public static final int SIZE_TYPE_960 = 5;
	
	public static int getBigPictureSizeType(Context context){
	    int screenWidth = DeviceInfo.getScreenWidth(context);
	    // Widths of 720 and up map to 960, widths from 480 to 719 map to 640, and anything
	    // narrower maps to 480.
	    if (screenWidth >= 720) {
	        return SIZE_TYPE_960;
	    }
	    else if (screenWidth >= 480) {
	        return SIZE_TYPE_640;
	    }
	    else {
	        return SIZE_TYPE_480;
	    }
	}
		
	public static String getSizeUrl(String originalUrl, int sizeType) {
		String sizeUrl = originalUrl;
		// Null or empty input is returned unchanged. One leading slash is removed so that the join
		// with the CDN base has a single separator; for example, "/a/b.jpg" with SIZE_TYPE_300
		// becomes CDN + "/a/b.jpg!300".
		if (null != originalUrl && originalUrl.length() >= 1) {
			if (originalUrl.startsWith("/")) {
				sizeUrl = originalUrl.substring(1, originalUrl.length());
			}
			sizeUrl = ServerCfg.CDN + "/" + sizeUrl + getQiniuSizeSuffix(sizeType);
		}		
		return sizeUrl;
	}
	
	private static String changeSizeUrl(String oldSizeUrl, int oldSizeType, int newSizeType) {
		String newSizeUrl;
		if(oldSizeType == SIZE_TYPE_DEFAULT){
			newSizeUrl = getSizeUrl(oldSizeUrl, newSizeType);
		}else{
		    String[] urlElements = oldSizeUrl.split("/");
			String oldSizefileName = urlElements[urlElements.length - 1];
			String oldSizeSuffix = getSizeSuffix(oldSizeType);
			String newSizeSuffix = getSizeSuffix(newSizeType);
			String newSizeFileName = oldSizefileName.replace(oldSizeSuffix, newSizeSuffix);
			newSizeUrl = oldSizeUrl.replace(oldSizefileName, newSizeFileName);
			
			SwitchLogger.d(LOG_TAG, "change from " + oldSizeSuffix + " to " + newSizeSuffix + ", oldSizeUrl=" + oldSizeUrl + ",newSizeUrl=" + newSizeUrl);
		}
		return newSizeUrl;
	}	

	public static String getOriginalUrl(String url) {
		String originalUrl = url;
		String[] urlElements = url.split("/");
		String fileName = urlElements[urlElements.length - 1];
		// Splits the file name on dots. A name with at most one dot is treated as already
		// original; otherwise only the first and last parts are kept, so "a.300.jpg" becomes
		// "a.jpg".
		String[] nameElements = fileName.split("\\.");
		if(nameElements.length <= 2){
			SwitchLogger.d(LOG_TAG, "file name len <= 2,is original url");
			return originalUrl;
		}
		String newFileName = nameElements[0] + "." + nameElements[nameElements.length-1];
		originalUrl = url.replace(fileName, newFileName);
		SwitchLogger.d(LOG_TAG, fileName + "," + newFileName);
		SwitchLogger.d(LOG_TAG, url + ","+ originalUrl);
		
		return originalUrl;
	}
	
	private static String getSizeSuffix(int sizeType) {
		String suffix = "";
		switch(sizeType) {
		case SIZE_TYPE_150:
			suffix = ".150";
			break;
		case SIZE_TYPE_300:
			suffix = ".300";
			break;
		case SIZE_TYPE_480:
			suffix = ".480";
			break;
		case SIZE_TYPE_640:
			suffix = ".640";
			break;
		case SIZE_TYPE_960:
			suffix = ".960";
			break;
		default:
			break;
		}
		
		return suffix;
	}

	/**
	 * Unknown types, including SIZE_TYPE_DEFAULT, give an empty suffix, which leaves the path
	 * pointing at the unsized image.
	 */
	private static String getQiniuSizeSuffix(int sizeType){
		String suffix = "";
		switch(sizeType) {
		case SIZE_TYPE_150:
			suffix = "!150";
			break;
		case SIZE_TYPE_300:
			suffix = "!300";
			break;
		case SIZE_TYPE_480:
			suffix = "!480";
			break;
		case SIZE_TYPE_640:
			suffix = "!640";
			break;
		case SIZE_TYPE_960:
			suffix = "!960";
			break;
		default:
			break;
		}
		
		return suffix;
	}
		
}
