/*
 * Watches the proximity and linear-acceleration sensors while audio plays and tells its Callback
 * whether output should go to the earpiece (onStethoscope) or the media output (onMedia). start
 * registers for whichever of the two sensors the device has and cancel unregisters them; events
 * arriving while not started are ignored. Acceleration readings only update a moving flag. Each
 * proximity reading then picks the callback, choosing the earpiece only when the flag is set and
 * the distance is below the sensor's maximum range. Without an acceleration sensor the flag is set
 * at start, so proximity alone decides.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obrabex.libs.common.util.SwitchLogger;

/**
 * 实现 传感器 听筒播放
 * @see {@link MediaPlayerLogic}
 */
class StethoscopeLogic implements SensorEventListener{

    // 传感器
    private SensorManager                     mSensorManager             = null;
    private Sensor                            mProximitySensor           = null;
    private Sensor                            mAccelerometerSensor       = null;

    // 上下文
    private Context                           mContext                   = null;

    // 加速度特征量
    public static final double                OBJECT_ACCELERATE          = 0.6;
    /**
     * True when the latest magnitude is at least OBJECT_ACCELERATE above the lowest magnitude seen
     * since start.
     */
    private boolean                           mIsAccelerate              = false;

    private boolean                           mIsStart                   = false;

    /**
     * Lowest acceleration magnitude seen since start, with -1 meaning none yet; reset by start and
     * cancel.
     */
    private double                            mFirstA                    = -1;
    private Callback   							mCallback;

    public static interface Callback {

        public void onStethoscope();

        public void onMedia();

    }

    public StethoscopeLogic(Context context, Callback callback) {

        this.mContext = context;
        this.mCallback = callback;
        // getDefaultSensor may return null for either type, which start and cancel check before
        // registering or unregistering.
        mSensorManager = (SensorManager) this.mContext.getSystemService(Context.SENSOR_SERVICE);

        // 取得相应的传感器
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
    }

    public void start() {
        // A second start while running does nothing, so listeners are not registered twice;
        // mIsAccelerate keeps its last value rather than being reset.
        if (!mIsStart) {
            mFirstA = -1;
            mIsStart = true;
            if (mProximitySensor == null) {
                logMsg("onStart proximity sensor null");
            } else {
                mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }

            if (mAccelerometerSensor == null) {
                logMsg("onStart acclerate sensor null");
                mIsAccelerate = true;
            } else {
                mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void cancel() {
        // Only a started instance unregisters, so calls after the first do nothing.
        if (mIsStart) {
            mIsStart = false;
            mFirstA = -1;

            if (mProximitySensor == null) {
                logMsg("onStop proximity sensor null");
            } else {
                mSensorManager.unregisterListener(this, mProximitySensor);
            }
            if (mAccelerometerSensor == null) {
                logMsg("onStop accelerate sensor null");
            } else {
                mSensorManager.unregisterListener(this, mAccelerometerSensor);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!mIsStart) {
            logMsg("onSensorChanged with mIsStart false");
            return;
        }
        logMsg("onSensorChanged event sensor:" + event.sensor.toString());
        // Events from other sensor types fall through the switch and are ignored.
        int sensorType = event.sensor.getType();
        switch (sensorType) {
            case Sensor.TYPE_LINEAR_ACCELERATION:
                excuteAccelerometerEvent(event);
                break;
            case Sensor.TYPE_PROXIMITY:
                excuteProximityEvent(event);
                break;
        }
    }

    private void excuteAccelerometerEvent(SensorEvent event) {
        {
            // 以加速度大小与最小值的差判断是否在移动
            float[] vals = event.values;
            // Magnitude of the acceleration vector, e.g. (0.3, 0.4, 0) gives 0.5.
            double a = Math.sqrt(vals[0] * vals[0] + vals[1] * vals[1] + vals[2] * vals[2]);

            // The baseline only moves down, so it tracks the minimum: readings 0.5, 0.2, 0.9 leave
            // it at 0.2, and 0.9 - 0.2 = 0.7 >= 0.6 sets the flag, while a next reading of 0.7
            // (0.5 above) clears it.
            if (mFirstA < 0 || a < mFirstA) {
                mFirstA = a;
            }

            if (Math.abs(a - mFirstA) >= OBJECT_ACCELERATE) {
                mIsAccelerate = true;
            } else {
                mIsAccelerate = false;
            }
        }

    }

    private void excuteProximityEvent(SensorEvent event) {
        Sensor sensor = event.sensor;

        // 处于远离状态，则播放扬声器
        float dis = event.values[0];
        // The maximum range is taken as the far reading, so any smaller distance counts as near.
        float NearValue = sensor.getMaximumRange();
        // Media wins when the device is not moving or the object is far; the earpiece needs both
        // motion and a near reading, e.g. distance 0 with mIsAccelerate true.
        if (!mIsAccelerate || dis >= NearValue) {
            if (mCallback != null) {
                mCallback.onMedia();
            }
        } else {
            if (mCallback != null) {
                mCallback.onStethoscope();
            }
        }
    }

    /**
     * 继承重写
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        logMsg("onAccuracyChanged");
    }

    /**
     * 释放传感器资源,继承重写
     */
    @Override
    public void finalize() {
        // Unregisters the listeners if still started when finalized; an error from the superclass
        // finalizer is printed, not rethrown.
        cancel();
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void logMsg(Object... objects) {
        StringBuffer logtips = new StringBuffer();
        for(int i=0; i<objects.length; i++) {
            logtips.append(objects[i].toString());
            logtips.append(",");
        }
        // Same comma-joined format as the other logic classes, under a fixed tag.
        SwitchLogger.d("StethoscopeLogic", logtips.toString());
    }
}
