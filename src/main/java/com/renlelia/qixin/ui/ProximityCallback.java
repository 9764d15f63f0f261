/*
 * Callback pair notified by ProximityWakeLockController when the proximity sensor reads near or
 * far.
 */
package com.renlelia.qixin.ui;

public interface ProximityCallback {
    void onNear();

    void onFar();
}
