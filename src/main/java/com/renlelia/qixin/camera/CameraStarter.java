/*
 * Runs an auto-focus loop whose state is guarded by this object's lock, since camera callbacks and
 * the delayed task can run on other threads. The constructor starts the first focus at once. Each
 * onAutoFocus queues a DelayedTask unless one is already pending or stop() has run.
 */
package com.renlelia.qixin.camera;

import android.hardware.Camera;
import android.os.AsyncTask;

import com.renlelia.qixin.service.JeLog;

/**
 * Keeps the camera focusing while the preview runs: each finished focus waits two seconds
 * (DelayedTask) and then focuses again, until stop() is called.
 */
public final class CameraStarter implements Camera.AutoFocusCallback {
    private static final String TAG = CameraStarter.class.getSimpleName();

    private final Camera camera;
    private boolean stopped;
    /**
     * True between a camera.autoFocus call and its callback, so start() never issues a second
     * request while one is still running.
     */
    private boolean focusing;
    /**
     * The queued wait, if any. start() clears it, so at most one wait is queued at a time.
     */
    private DelayedTask pendingTask;

    public CameraStarter(Camera camera) {
        this.camera = camera;
        start();
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera theCamera) {
        focusing = false;
        if (!stopped && pendingTask == null) {
            DelayedTask task = new DelayedTask(this);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                pendingTask = task;
            } catch (RuntimeException e) {
                JeLog.w(TAG, "Could not request auto focus: " + e);
            }
        }
    }

    synchronized void start() {
        pendingTask = null;
        if (!stopped && !focusing) {
            try {
                camera.autoFocus(this);
                focusing = true;
            } catch (RuntimeException e) {
                // Some devices throw while the preview is stopping; try again later.
                JeLog.w(TAG, "Unexpected exception while focusing: " + e);
                // Passing the failure through onAutoFocus queues a new wait, so one exception
                // delays focusing instead of ending it.
                onAutoFocus(false, camera);
            }
        }
    }

    synchronized void stop() {
        // Set before cancelling, so a focus callback that arrives afterwards does not queue a new
        // wait.
        stopped = true;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
            JeLog.w(TAG, "Unexpected exception while cancelling focusing: " + e);
        }
    }
}
