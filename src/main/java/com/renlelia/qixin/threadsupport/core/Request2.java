/*
 * A pooled unit of background work. run calls the provider's load on a worker thread and has the
 * manager post completion, after which clear runs on the main thread to hand the result to the
 * bound target and return the object to the pool. into binds a target, cancels whatever request
 * that target held, and queues this request. A cancel flag settable from any thread makes clear
 * skip delivery.
 */
package com.renlelia.qixin.threadsupport.core;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pools;

import com.renlelia.qixin.threadsupport.util.Preconditions;
import com.renlelia.qixin.threadsupport.task.Target2;

import java.util.concurrent.atomic.AtomicBoolean;

public class Request2 implements Runnable {

    private final AtomicBoolean isCanceled = new AtomicBoolean();

    /**
     * Static, so every manager shares it; it keeps at most 50 idle requests, and acquire yields
     * null when empty, so obtain falls back to the constructor.
     */
    private static final Pools.Pool<Request2> POOL = new RequestPool<Request2>(50);

    private RequestManager2 requestManager;
    private ResultProvider loader;
    private Target2 target;
    private Object resource;
    private String tag;

    private Request2() {
        // just create an object.
    }

    private void init(ResultProvider loader,
                      RequestManager2 manager, String tag) {
        this.loader = Preconditions.checkNotNull(loader);
        this.requestManager = Preconditions.checkNotNull(manager);
        this.tag = Preconditions.checkNotNull(tag);
    }

    /**
     * init checks every argument, so a null tag, provider or manager throws NullPointerException
     * before the request is used.
     */
    public static Request2 obtain(String tag, ResultProvider loader, RequestManager2 manager) {
        Request2 request = POOL.acquire();
        if (request == null) {
            request = new Request2();
        }
        request.init(loader, manager, tag);
        return request;
    }

    @Override
    @WorkerThread
    public void run() {
        if (loader != null) {
            onLoad(loader);
            // The result waits in this field until clear reads it on the main thread.
            resource = loader.load();
            onComplete(loader);
        }
    }

    /**
     * 当开始执行
     */
    protected void onStart() {

    }

    protected void notifyPreviousCleared(Boolean aBoolean) {

    }

    @WorkerThread
    protected void onLoad(ResultProvider loader) {

    }

    @WorkerThread
    protected void onComplete(@NonNull ResultProvider loader) {
        // 当执行完成后发送一条请求完成消息给主线程
        requestManager.onRequestComplete(this);
    }

    public final boolean isCurrentRequest(@Nullable Target2 target) {
        return target != null && target.getRequest() != null && this == target.getRequest();
    }

    public final void clear() {
        // A cancelled or shut-down request never delivers; its target only gets onLoadStarted.
        // Otherwise the resource goes out only while the target still points at this request, so a
        // target rebound by a later into ignores stale results.
        if (isCancelled() || requestManager.isShutdown()) {

            if (target != null) {
                target.onLoadStarted();
            }
        } else {
            if (isCurrentRequest(target)) {
                if (target != null) {
                    // 将资源呈递给目标对象
                    target.onResourceReady(resource);
                }
            }
        }
        // Unbinding before recycle keeps the target from pointing at a pooled object another
        // caller may reuse.
        if (isCurrentRequest(target)) {
            // 这个目标的请求清空
            target.setRequest(null);
        }
        recycle();
    }

    public void pause() {
        if (requestManager != null && target != null) {
            target.onLoadCleared();
        }
    }

    @MainThread
    public void recycle() {
        tag = "recycled_request";
        target = null;
        requestManager = null;
        resource = null;
        isCanceled.compareAndSet(true, false);
        POOL.release(this);
    }

    public final void cancel() {
        isCanceled.set(true);
    }

    public final boolean isCancelled() {
        return isCanceled.get();
    }

    @SuppressWarnings("unchecked")
    @MainThread
    public <Y extends Target2> Y into(Y target) {
        if (target == null) {
            throw new IllegalArgumentException("You must pass in a non null Target");
        }

        // A request the target already holds is cancelled through the manager first; the boolean
        // passed on says whether it was still queued and removed.
        Request2 previous = target.getRequest();
        if (previous != null) {
            // 开始请求前，如果目标已有请求，先取消上次的请求
            previous.notifyPreviousCleared(requestManager.cancel(target));
        }

        target.setName(this.tag);
        // 这个目标的请求设置为正在请求的这个请求Request
        target.setRequest(this);
        this.target = target;
        requestManager.execute(this);
        onStart();
        return target;
    }

    @Override
    public String toString() {
        return "Request{" +
                "name='" + tag + '\'' +
                " " + super.toString() +
                ", target='" + target + '\'' +
                " }";
    }
}
