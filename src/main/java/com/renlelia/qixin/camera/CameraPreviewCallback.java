/*
 * Forwards a camera preview frame to a registered Handler as one message: the camera resolution's
 * width and height go in arg1 and arg2, and the raw frame bytes go in obj. The handler is cleared
 * after each delivery, so setPreviewHandler must be called again before every frame the receiver
 * wants.
 */
package com.renlelia.qixin.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.renlelia.qixin.service.JeLog;

public class CameraPreviewCallback implements Camera.PreviewCallback {
	
	  private static final String TAG = CameraPreviewCallback.class.getSimpleName();
	  private final CameraManager resolutionProvider;
	  private Handler handler;
	  private int messageWhat;

	  public CameraPreviewCallback(CameraManager resolutionProvider) {
	    this.resolutionProvider = resolutionProvider;
	  }

	  public void setPreviewHandler(Handler previewHandler, int previewMessage) {
	    handler = previewHandler;
	    messageWhat = previewMessage;
	  }

	  @Override
	  public void onPreviewFrame(byte[] data, Camera camera) {
	    Point cameraResolution = resolutionProvider.getResolution();
	    // Copied into a local so the null check and the send use the same reference even if
	    // setPreviewHandler runs meanwhile.
	    Handler thePreviewHandler = handler;
	    if (cameraResolution != null && thePreviewHandler != null) {
	      Message message = thePreviewHandler.obtainMessage(messageWhat, cameraResolution.x,
	          cameraResolution.y, data);
	      message.sendToTarget();
	      // One-shot delivery: later frames are dropped until a new handler is registered.
	      handler = null;
	    } else {
	      JeLog.d(TAG, "Got preview callback, but no handler or resolution available");
	    }
	  }

	}
