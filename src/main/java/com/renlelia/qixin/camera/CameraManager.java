package com.renlelia.qixin.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Picks and applies the preview size: the supported size whose aspect ratio is closest to the
 * screen's (taken landscape, as the camera delivers frames), preferring the larger one.
 * getResolution() is the chosen size (x = width, y = height) or null before a camera is set up.
 */
public final class CameraManager {
    private static final int MIN_PREVIEW_PIXELS = 480 * 320;

    private final Context context;
    private Point resolution;

    public CameraManager(Context context) {
        this.context = context;
    }

    /** Chooses the preview size for this camera and applies it, turned for a portrait screen. */
    void configure(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        resolution = findBestPreviewSize(parameters, screenLong, screenShort);
        parameters.setPreviewSize(resolution.x, resolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
        // The camera may not take the size asked for; keep what it really uses.
        Camera.Size used = camera.getParameters().getPreviewSize();
        if (used != null) {
            resolution = new Point(used.width, used.height);
        }
    }

    private static Point findBestPreviewSize(Camera.Parameters parameters, int screenLong, int screenShort) {
        Camera.Size current = parameters.getPreviewSize();
        Point best = current != null ? new Point(current.width, current.height) : new Point(screenLong, screenShort);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || screenShort == 0) {
            return best;
        }
        double screenRatio = (double) screenLong / screenShort;
        double bestDiff = Double.MAX_VALUE;
        int bestPixels = 0;
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            if (pixels < MIN_PREVIEW_PIXELS) {
                continue;
            }
            int longSide = Math.max(size.width, size.height);
            int shortSide = Math.min(size.width, size.height);
            double diff = Math.abs((double) longSide / shortSide - screenRatio);
            if (diff < bestDiff - 0.01 || (Math.abs(diff - bestDiff) <= 0.01 && pixels > bestPixels)) {
                bestDiff = diff;
                bestPixels = pixels;
                best = new Point(size.width, size.height);
            }
        }
        return best;
    }

    public Point getResolution() {
        return resolution;
    }
}
