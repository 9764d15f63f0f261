package com.renlelia.qixin.threadsupport;

/**
 * @Desc 异步任务的结果，任务完成后在主线程通知监听者
 */
public interface Future<V> {

    /**
     * True once the task has run to its end.
     */
    boolean isDone();

    /**
     * The task's result, null until it is done (a Runnable task has none).
     */
    V getNow();

    /**
     * Adds a listener told on the main thread when the task is done; a listener added after that is
     * told at once.
     */
    Future<V> addListener(FutureListener<V> listener);
}
