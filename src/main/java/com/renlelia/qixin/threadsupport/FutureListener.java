package com.renlelia.qixin.threadsupport;

/**
 * @Desc 异步任务完成的监听
 */
public interface FutureListener<V> {

    /**
     * 任务完成时在主线程回调
     *
     * @param future the finished task
     */
    void onFutureDone(Future<V> future);
}
