// Stand-in for Tencent XG push's XGPro (the keep-alive add-on): nothing to enable here.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPro {

    public static void enableXGPro(Context context, boolean enable) {
    }
}
