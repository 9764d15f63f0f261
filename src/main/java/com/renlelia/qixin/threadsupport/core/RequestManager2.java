/*
 * Owns a fixed pool of worker threads and a main-thread handler for one lifecycle owner. Requests
 * are either built and then bound to a target with into, or started at once with no target, in
 * which case clear only recycles them. Registering with the lifecycle pauses the pool on stop,
 * resumes it on start and shuts it down on destroy.
 */
package com.renlelia.qixin.threadsupport.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.renlelia.qixin.threadsupport.Future;
import com.renlelia.qixin.threadsupport.util.Preconditions;
import com.renlelia.qixin.threadsupport.lifecycle.LifecycleListener;
import com.renlelia.qixin.threadsupport.lifecycle.LifecycleObservable;
import com.renlelia.qixin.threadsupport.task.Target2;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RequestManager2 implements LifecycleListener {

    private Context appContext;
    private Handler handler;
    private RequestExecutor executor;
    private LifecycleObservable lifecycle;

    public RequestManager2(Context context, LifecycleObservable lifecycle) {
        init(context, lifecycle);
    }

    private void init(Context context, LifecycleObservable lifecycle) {
        this.appContext = context;
        this.handler = new RequestHandler(this, Looper.getMainLooper());
        // 包含20个线程的线程池
        this.executor = new RequestExecutor(20, 20, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        this.lifecycle = lifecycle;
        this.lifecycle.addListener(this);
    }

    public Request2 buildRequest(String tag, ResultProvider provider) {
        return Request2.obtain(tag, provider, this);
    }

    public Request2 startRequest(String tag, ResultProvider provider) {
        Request2 request = Request2.obtain(tag, provider, this);
        execute(request);
        return request;
    }

    /**
     * Loads in the background; the result goes to the target the caller binds with into.
     */
    public Request2 load(String tag, ResultProvider provider) {
        return buildRequest(tag, provider);
    }

    public Request2 submit(String tag, ResultProvider provider) {
        return buildRequest(tag, provider);
    }

    /**
     * Runs the task on a worker; the returned Future tells its listeners on the main thread.
     */
    @MainThread
    public Future<Object> submit(String tag, Runnable task) {
        // TaskFuture is both provider and target, so the result comes back to the future returned
        // here.
        TaskFuture future = new TaskFuture(task);
        buildRequest(tag, future).into(future);
        return future;
    }

    /**
     * Runs in the background and drops the result.
     */
    public Request2 execute(String tag, ResultProvider provider) {
        return startRequest(tag, provider);
    }

    public void execute(String tag, Runnable task) {
        // No target is bound, so completion only recycles the request.
        startRequest(tag, new TaskFuture(task));
    }

    /**
     * Returns true when no request was bound or the request was still queued and is removed; false
     * once it has started, in which case its later completion sees the cancel flag and recycles
     * it.
     */
    public boolean cancel(Target2 target) {
        Target2 targetNotNull = Preconditions.checkNotNull(target);
        Request2 request = targetNotNull.getRequest();

        // If the Target doesn't have a request, it's already been cleared.
        if (request == null) {
            return true;
        }
        request.cancel();
        targetNotNull.setName(null);
        targetNotNull.setRequest(null);
        request.pause();
        boolean isSuccess = removeRunnable(request);
        // A request taken off the queue never runs, so no completion message will recycle it; it
        // is returned to the pool here.
        if (isSuccess) {
            request.recycle();
        }
        return isSuccess;
    }

    public void execute(Runnable request) {
        executor.execute(request);
    }

    public boolean removeRunnable(Runnable runnable) {
        return executor.remove(runnable);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void shutdown() {
        // shutdownNow interrupts running workers and drops queued requests; clear reports shutdown
        // to targets of requests that still complete.
        executor.shutdownNow();
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }

    @WorkerThread
    public final void onRequestComplete(Request2 request) {
        handler.sendMessage(Message.obtain(handler, RequestHandler.MSG_REQUEST_COMPLETE, request));
    }

    @Override
    public void onStart() {
        executor.resume();
    }

    @Override
    public void onStop() {
        executor.pause();
    }

    @Override
    public void onDestroy() {
        shutdown();
    }
}
