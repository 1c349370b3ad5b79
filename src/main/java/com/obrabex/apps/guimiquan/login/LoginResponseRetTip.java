/*
 * Turns a numeric error code from the phone-code requests into a string resource and shows it with
 * Tip; codes not listed fall back to server_busy.
 */
package com.obrabex.apps.guimiquan.login;

import android.content.Context;

import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

public class LoginResponseRetTip {

    private LoginResponseRetTip() {
    }

    /**
     * 返回错误所对应的提示
     */
    public static void responseRetTis(Context context, int ret) {
        // The default for any ret outside the switch, including 28 and 48, which
        // LoginQuickIndexActivity handles itself.
        int res = R.string.server_busy;
        switch (ret) {
        case 44:
            res = R.string.phone_has_registered;
            break;
        case 45:
            res = R.string.phone_register_too_frequent;
            break;
        case 46:
            res = R.string.phone_code_expired;
            break;
        case 47:
            res = R.string.phone_code_wrong;
            break;
        case 121:
            res = R.string.phone_code_exceed_limit;
            break;
        default:
            break;
        }
        String tips = context.getResources().getString(res);
        Tip.show(context, tips);
    }

}
