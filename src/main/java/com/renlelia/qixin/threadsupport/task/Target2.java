package com.renlelia.qixin.threadsupport.task;

import android.support.annotation.Nullable;

import com.renlelia.qixin.threadsupport.core.Request2;
import com.renlelia.qixin.threadsupport.lifecycle.LifecycleListener;

/**
 * @Desc 目标，也是一种资源接收类型
 */
public interface Target2<R> extends LifecycleListener{

    /**
     * Set the request stored in the target.
     *
     * 设置目标的请求
     *
     * @param request request
     */
    void setRequest(@Nullable Request2 request);

    /**
     * Get the request stored in the target.
     *
     * @return The request stored in the target or null if none have been set yet.
     */
    @Nullable
    Request2 getRequest();

    /**
     * 当准备就绪时回调
     *
     * @param resource resource
     */
    void onResourceReady(R resource);

    /**
     * 当请求被取消或执行器已关闭时回调
     */
    void onLoadStarted();

    /**
     * 设置 name
     *
     * @param name name
     */
    void setName(@Nullable String name);

    /**
     * 当请求被取消时回调
     */
    void onLoadCleared();
}
