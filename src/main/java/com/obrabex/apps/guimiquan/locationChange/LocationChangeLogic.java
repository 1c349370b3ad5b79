/*
 * Turns the device's city name into a server-side city code and reports it through a callback.
 * getLocalLocationData uses the last cached location, and getLocation runs a fresh locate. Both
 * store the callback and, when a city name is present, pass it to getCode. getCode posts it on a
 * background thread and sends message 0 with the result or 1 on any failure. The handler then
 * calls whichever callback was stored last, so a newer request takes over the result of an older
 * one still running. A missing city name fails at once, without the handler.
 */
package com.obrabex.apps.guimiquan.locationChange;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.changeLocation.ChangeLocationData;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationChangeLogic {

    private static final String TAG = LocationChangeLogic.class.getSimpleName();
    /**
     * Endpoint that receives the city name as the "city" parameter and answers with the code.
     */
    private static final String URL_GETCODE = ServerCfg.HOST + "/mobi/v4/serv/convert_baidu_citycode.json";
    private Context _context;
    /**
     * Written by each request and read on the handler's thread when a result arrives.
     */
    private GetLocationCallBack _GLCallBack;

    interface GetLocationCallBack{
        void onSucc(ChangeLocationData data);
        void onFail();
    }

    public LocationChangeLogic(Context context){
        _context = context;
    }

    public void getLocalLocationData(GetLocationCallBack callBack){
        _GLCallBack = callBack;
        VLocation location = LocationManager.getInstance().getLastLocation();
        // A null location or a null or empty city name fails synchronously, before this method
        // returns.
        if(location == null || location.getCity() == null || location.getCity().equals("")) {
            callBack.onFail();
        } else {
            getCode(location.getCity());
        }
    }

    public void getLocation(final GetLocationCallBack callBack){
        _GLCallBack = callBack;
        LocationManager locationManager = LocationManager.getInstance();
        // The locate step goes through the application context, so the manager holds no reference
        // to the activity.
        locationManager.init(_context.getApplicationContext());

        locationManager.locate(new LocationManager.CallBack() {
            @Override
            public void onSucc(VLocation mPlace) {
                if(mPlace.getCity() == null || mPlace.getCity().equals("")) {
                    callBack.onFail();
                } else {
                    getCode(mPlace.getCity());
                }
            }

            @Override
            public void onFail() {
                Log.d(TAG, "location fail");
                callBack.onFail();
            }
        });
    }

    //将城市名传给服务器获取城市code
    private void getCode(final String city){
        // The post runs off the calling thread; results return through the handler so callbacks
        // run on the handler's thread.
        Thread getCodeThread = new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("city", city);
                String result = GmqHttpUtil.post(_context, URL_GETCODE, params);
                SwitchLogger.d(TAG, "get code result:" + result);
                try{
                    JSONObject json = new JSONObject(result);
                    // Success needs "ret" equal to 0 and a "data" object holding "code". Any other
                    // ret, a missing field or an unparseable result sends message 1.
                    if(json.getInt("ret") == 0){
                        String code = json.getJSONObject("data").getString("code");
                        ChangeLocationData clData = new ChangeLocationData();
                        clData.setCity(city);
                        clData.setCode(code);
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.obj = clData;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e){
                    handler.sendEmptyMessage(1);
                }
            }
        };

        getCodeThread.start();
    }

    /**
     * Created with no explicit Looper, so it binds to the thread that builds this object, which
     * must have one, as the activity's main thread does.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case 0:
                    SwitchLogger.d(TAG, "handler receive location info");
                    _GLCallBack.onSucc((ChangeLocationData)msg.obj);
                    break;
                case 1:
                    _GLCallBack.onFail();
                    break;
                default:
                    break;
            }
        }
    };
}
