/*
 * Translates numeric return codes from the server into localized message strings for display.
 * Known codes pick a specific string resource. Any other number, including 1, falls back to the
 * server-busy text.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.content.Context;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.SwitchLogger;

public class ResponseRetTips {

	private static final String TAG = ResponseRetTips.class.getSimpleName();
	
	// Maps a server return code to a user-facing message; "" on empty or invalid input
	public static String resRet(Context context, String retStr) {
		String msg = "";
		try {
			// Checked before parsing, so blank input returns "" without passing through the catch.
			if (retStr == null || retStr.trim().equals("")) return msg;

			int resId = R.string.server_busy;
			// A non-numeric value such as "abc" throws here, and the catch then returns the
			// still-empty msg.
			int ret = Integer.parseInt(retStr);
			if (ret == 1) {
				SwitchLogger.e(TAG, TAG+"  retstr:"+retStr);
			}
			// For example, "19" yields the ret_19 text, while "999" matches no case and keeps
			// server_busy.
			switch (ret) {
			case 2:
				resId = R.string.ret_2;
				break;
			case 19:
				resId = R.string.ret_19;
				break;
			// Codes 24 and 32 share one message.
			case 24:
			case 32:
				resId = R.string.ret_24or32;				
				break;
			case 33:
				resId = R.string.ret_33;
				break;
			case 25:
				resId = R.string.ret_25;
				break;
			case 28:
				resId = R.string.ret_28;
				break;
			case 36:
				resId = R.string.ret_36;
				break;
			case 17:
				resId = R.string.ret_17;
				break;
			case 27:
				resId = R.string.ret_27;
				break;
			case 44:
				resId = R.string.ret_44;
				break;
			case 29:
				resId = R.string.ret_31;
				break;
			case 30:
				resId = R.string.ret_30;
				break;
			case 69:
				resId = R.string.ret_69;
				break;
			case 75:
				resId = R.string.fuction_disable;
				break;
			case 63:
				resId = R.string.ret_63;
				break;
			case 65:
				resId = R.string.ret_65;
				break;
			case 64:
				resId = R.string.ret_64;
				break;
			case 71:
				resId = R.string.ret_71;
				break;
			case 46:
				resId = R.string.ret_46;
				break;
			case 47:
				resId = R.string.ret_47;
				break;

			case 80:
				resId = R.string.shop_ret_80;
				break;
			case 81:
				resId = R.string.shop_ret_81;
				break;
			case 82:
				resId = R.string.shop_ret_82;
				break;
			}
			// A failure in the resource lookup is also caught, which leaves the result as "".
			msg = context.getString(resId);
			SwitchLogger.d(TAG, TAG+" msg ："+msg+",retStr:"+retStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msg;
	}
}
