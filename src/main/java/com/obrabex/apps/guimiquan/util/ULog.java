/*
 * Forwards debug, error and warning messages to SwitchLogger, always under the same "ulex" tag.
 */
package com.obrabex.apps.guimiquan.util;

import com.obrabex.libs.common.util.SwitchLogger;

/** 
 * @brief 以固定tag输出日志
 */
public class ULog {
	private static final String TAG_ULEX = "ulex";
	
	public static void d(String msg) {
		SwitchLogger.d(TAG_ULEX, msg);
	}
	
	public static void e(String msg) {
		SwitchLogger.e(TAG_ULEX, msg);
	}
	
	public static void w(String msg) {
		SwitchLogger.w(TAG_ULEX, msg);		
	}
}
