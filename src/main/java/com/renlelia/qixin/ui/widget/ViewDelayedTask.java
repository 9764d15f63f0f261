/*
 * Delays a smooth slide of a view on the main thread. scheduleDelayed stores the view weakly and
 * posts a message with code 7 that carries this task. The handler runs the task when that message
 * arrives, and run asks the delegator to slide the view only if both are still alive. cancel drops
 * any pending message for this task.
 */
package com.renlelia.qixin.ui.widget;

import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.view.View;

import com.renlelia.qixin.threadsupport.core.TargetHandler;

import java.lang.ref.WeakReference;

@MainThread
public class ViewDelayedTask<DELEGATOR extends DragFrameLayout.VdhCbDelegator> implements Runnable {

    private TargetHandler<ViewDelayedTask> handler;
    private WeakReference<DELEGATOR> delegatorRef;
    private WeakReference<View> viewRef;

    public ViewDelayedTask(DELEGATOR delegator) {
        delegatorRef = new WeakReference<DELEGATOR>(delegator);

        handler = new TargetHandler<ViewDelayedTask>(this, Looper.getMainLooper()) {
            @Override
            protected void handleTargetMessage(ViewDelayedTask viewDelayedTask, Message msg) {
                if (msg.what == 7 && msg.obj == viewDelayedTask) {
                    viewDelayedTask.run();
                }
            }
        };
    }


    /**
     * Calling this again before the delay ends queues a second message and replaces the view, so
     * both runs slide the latest view.
     */
    public boolean scheduleDelayed(View view, long delayMillis) {
        setView(view);
        Message secMsg = handler.obtainMessage(7, this);
        return handler.sendMessageDelayed(secMsg, delayMillis);
    }

    public boolean cancel(View view) {
        if (handler.hasMessages(7, this)) {
            handler.removeMessages(7, this);
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        DELEGATOR delegator = delegatorRef.get();
        View view = viewRef.get();

        if (null != delegator && null != view) {
            delegator.smoothSlideTo(view);
        }
    }

    public void setView(View view) {
        this.viewRef = new WeakReference<View>(view);
    }
}
