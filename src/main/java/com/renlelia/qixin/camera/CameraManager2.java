package com.renlelia.qixin.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.renlelia.qixin.service.JeLog;

import java.io.IOException;

/**
 * Opens the back camera for scanning, runs the preview with auto focus, and hands single preview
 * frames to a handler on request (CameraPreviewCallback).
 */
public final class CameraManager2 {
    private static final String TAG = CameraManager2.class.getSimpleName();

    private final CameraManager configManager;
    private final CameraPreviewCallback previewCallback;
    private Camera camera;
    private CameraStarter autoFocus;
    private boolean previewing;

    public CameraManager2(Context context) {
        configManager = new CameraManager(context);
        previewCallback = new CameraPreviewCallback(configManager);
    }

    /**
     * Opens the camera and shows its preview on the holder's surface.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No camera could be opened");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        configManager.configure(theCamera);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        Camera theCamera = camera;
        if (theCamera != null && !previewing) {
            theCamera.startPreview();
            previewing = true;
            autoFocus = new CameraStarter(theCamera);
        }
    }

    public synchronized void stopPreview() {
        if (autoFocus != null) {
            autoFocus.stop();
            autoFocus = null;
        }
        if (camera != null && previewing) {
            camera.stopPreview();
            previewCallback.setPreviewHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to the handler as message what (resolution in arg1/arg2, the
     * bytes in obj).
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        Camera theCamera = camera;
        if (theCamera != null && previewing) {
            previewCallback.setPreviewHandler(handler, what);
            theCamera.setOneShotPreviewCallback(previewCallback);
        } else {
            JeLog.d(TAG, "requestPreviewFrame while the preview is not running");
        }
    }

    /** The preview size (x = width, y = height, landscape as the camera delivers it). */
    public Point getCameraResolution() {
        return configManager.getResolution();
    }

    /** The camera's current preview size, or null when the camera is closed. */
    public synchronized Camera.Size getPreviewSize() {
        if (camera == null) {
            return null;
        }
        return camera.getParameters().getPreviewSize();
    }
}
