/*
 * Lazily creates one background HandlerThread and a Handler bound to its looper, shared across the
 * process through getMyHandlerInstance.
 */
package com.renlelia.qixin.service;

import android.os.Handler;
import android.os.HandlerThread;

public class MyHandler {
	
    private static Handler mHandler = null;
    private static HandlerThread mHandlerThread = null;
    
    private MyHandler(){
    	mHandlerThread = new HandlerThread("MyHandlerThread");
    	mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }
    
    public synchronized static Handler getMyHandlerInstance(){
    	// The private constructor fills the static fields. The synchronized method keeps two
    	// callers from starting two threads.
    	if(mHandler == null){
    		new MyHandler();
    	}
    	return mHandler;
    }
}
