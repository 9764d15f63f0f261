/*
 * Ties the proximity sensor to a proximity screen-off wake lock. The constructor looks up the
 * sensor and builds the wake lock through reflection. register and unregister attach and detach
 * the sensor listener. Each sensor reading either releases the lock (near) or acquires it (far)
 * before telling the optional ProximityCallback. The registered flag gates readings, so events
 * that arrive after unregister are ignored.
 */
package com.renlelia.qixin.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class ProximityWakeLockController implements SensorEventListener {
    private static final String TAG = ProximityWakeLockController.class.getSimpleName();
    // Proximity sensor
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    private ProximityCallback listener;
    private Context context;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private boolean registered = false;
    /**
     * Cached across all instances and looked up only while still null.
     */
    private static Method releaseMethod;

    public ProximityWakeLockController(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The wake lock level is read by reflection; if the field or the lock cannot be
            // obtained, the exception is printed and wakeLock stays null, which turns every later
            // lock operation into a no-op.
            try {
                //获取PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK字段的值
                int field = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
                //获取新的唤醒锁
                wakeLock = powerManager.newWakeLock(field, "com.csipsimple.CallProximity");
                // Without reference counting, a single release frees the lock however many times
                // it was acquired.
                wakeLock.setReferenceCounted(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (releaseMethod == null) {
                try {
                    // If wakeLock is null here the call throws, the exception is printed and
                    // releaseMethod stays null, so releaseWakeLock falls back to the plain
                    // release.
                    releaseMethod = wakeLock.getClass().getDeclaredMethod("release", new Class[]{int.class});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // getDefaultSensor returns null on devices without a proximity sensor, and register and
        // unregister then do nothing.
        this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Registers the proximity sensor listener if not already registered.
     */
    public synchronized void register() {
        if (proximitySensor != null && !registered) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            registered = true;
        }
    }

    public synchronized void unregister() {
        if (proximitySensor != null && registered) {
            // Release wake lock
            if (wakeLock != null) {
                wakeLock.release();
            }
            registered = false;
            // Unregister listener
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (registered) {
            // A reading below the sensor's maximum range counts as near: with a maximum of 5.0, a
            // reading of 0.0 is near and 5.0 is far.
            boolean active = event.values[0] < event.sensor.getMaximumRange();
            // Call some listener callback
            if (active) {
                releaseWakeLock(1 /* flags */);
                if (listener != null) listener.onNear();
            } else {
                acquireWakeLock();
                if (listener != null) listener.onFar();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}


    public synchronized void releaseWakeLock(int flags) {
        if (null != wakeLock && wakeLock.isHeld()) {
            // 要调用wakeLock.release(flags)方法，必须先得到这个方法
            // 得到这个方法的方式是先得到该类，再得到该类中的方法
            boolean hasMethod = false;
            // Tries the release(int) overload found by reflection first; if it is absent or the
            // call throws, hasMethod stays false and the plain release below is used.
            if (releaseMethod != null) {
                try {
                    // 调用系统方法wakeLock.release(flags)
                    releaseMethod.invoke(wakeLock, flags);
                    hasMethod = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!hasMethod) {
                wakeLock.setReferenceCounted(false);
                wakeLock.release();
            }
        }
    }

    public synchronized void acquireWakeLock() {
        // Checking isHeld keeps repeated far readings from acquiring the lock again.
        if (null != wakeLock && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void setCallback(ProximityCallback cb) {
        // Only the first listener set is kept; later calls are ignored once one is stored.
        if (listener == null) {
            listener = cb;
        }
    }
}
