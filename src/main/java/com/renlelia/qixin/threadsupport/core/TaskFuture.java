package com.renlelia.qixin.threadsupport.core;

import com.renlelia.qixin.threadsupport.Future;
import com.renlelia.qixin.threadsupport.FutureListener;
import com.renlelia.qixin.threadsupport.task.BaseTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * A Runnable run as a request of RequestManager2: it is its own loader (runs the task on a worker)
 * and its own target (told on the main thread when the task is done, then tells the listeners).
 */
class TaskFuture extends BaseTarget<Object> implements ResultProvider<Object>, Future<Object> {

    private final Runnable task;
    private final List<FutureListener<Object>> listeners = new ArrayList<FutureListener<Object>>();
    private volatile boolean done;

    TaskFuture(Runnable task) {
        this.task = task;
    }

    @Override
    public Object load() {
        task.run();
        return null;
    }

    @Override
    public void onResourceReady(Object resource) {
        done = true;
        List<FutureListener<Object>> toNotify;
        synchronized (listeners) {
            toNotify = new ArrayList<FutureListener<Object>>(listeners);
            listeners.clear();
        }
        for (FutureListener<Object> listener : toNotify) {
            listener.onFutureDone(this);
        }
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public Object getNow() {
        return null;
    }

    @Override
    public Future<Object> addListener(FutureListener<Object> listener) {
        synchronized (listeners) {
            if (!done) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onFutureDone(this);
        return this;
    }
}
