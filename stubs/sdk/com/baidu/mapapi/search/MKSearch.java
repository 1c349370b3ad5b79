// Stand-in for the Baidu map SDK's MKSearch: no map service exists here, so each search is
// accepted (returns 0) and then answered on the main thread with an empty MKAddrInfo and a
// nonzero error code.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

    /** Error code of an answer without a result. */
    private static final int ERROR_RESULT_NOT_FOUND = 100;

    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }

    /** Geocoding: the location of an address in a city. */
    public int geocode(String address, String city) {
        answerWithoutResult();
        return 0;
    }

    /** Reverse geocoding: the addresses around a point. */
    public int reverseGeocode(GeoPoint point) {
        answerWithoutResult();
        return 0;
    }

    /** After this no answer is delivered. */
    public void destory() {
        listener = null;
    }

    private void answerWithoutResult() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetAddrResult(new MKAddrInfo(), ERROR_RESULT_NOT_FOUND);
                }
            }
        });
    }
}
