// Stand-in for the Baidu map SDK's BMapManager: no map engine exists here; init, start and stop
// always succeed.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private Context context;

    public BMapManager(Context context) {
        this.context = context;
    }

    /** listener: engine event listener, unused here (callers pass null). */
    public boolean init(Object listener) {
        return true;
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public void destroy() {
    }

    public Context getContext() {
        return context;
    }
}
