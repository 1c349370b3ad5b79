package com.obrabex.apps.guimiquan.push;

import android.content.Context;

/**
 * Push bookkeeping of the app: the jump data saved for pushes, kept in the "<package>_pushInfo"
 * preferences that MainLogic writes.
 */
public class GmqPushLogic {

    private Context _context;

    public GmqPushLogic(Context context) {
        _context = context;
    }

    /**
     * Forgets every saved push jump.
     */
    public void cleanAllPushSave() {
        // The file name must match the one MainLogic writes. commit writes synchronously, so the
        // jumps are gone when this returns.
        _context.getSharedPreferences(_context.getPackageName() + "_pushInfo", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }
}
