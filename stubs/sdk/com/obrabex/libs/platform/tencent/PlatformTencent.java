// Stand-in for the maker's wrapper of Tencent's WeChat share SDK: WeChat cannot be installed here,
// so every share ends at once, the way the SDK ends it when the WeChat app is missing.
package com.obrabex.libs.platform.tencent;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Shares to WeChat. Here WeChat is never installed: nothing is shared, the user is told so, and
 * false is returned.
 */
public class PlatformTencent {

	private static final String TAG = "PlatformTencent";
	private static final String NOT_INSTALLED = "未安装微信，无法分享";

	/**
	 * Shares a web page (title, description, link, thumbnail).
	 *
	 * @return whether the share was handed to WeChat
	 */
	public static boolean shareToWx(Context context, WxShareParam param) {
		return notInstalled(context, param);
	}

	/**
	 * Shares the description as text.
	 *
	 * @return whether the share was handed to WeChat
	 */
	public static boolean shareTextToWx(Context context, WxShareParam param) {
		return notInstalled(context, param);
	}

	private static boolean notInstalled(Context context, WxShareParam param) {
		Log.i(TAG, "WeChat not installed, not shared: " + (param == null ? null : param.getTargetUrl()));
		if (context != null) {
			Toast.makeText(context, NOT_INSTALLED, Toast.LENGTH_SHORT).show();
		}
		return false;
	}
}
