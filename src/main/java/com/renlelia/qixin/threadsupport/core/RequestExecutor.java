/*
 * A thread pool whose workers can be held back: after pause, each worker blocks in beforeExecute
 * before starting its next task until resume signals the condition. Tasks already running are not
 * stopped, and queued tasks stay queued while paused.
 */
package com.renlelia.qixin.threadsupport.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class RequestExecutor extends ThreadPoolExecutor {

    private boolean paused;
    private ReentrantLock pauseLock = new ReentrantLock();
    private Condition unpaused = pauseLock.newCondition();

    public RequestExecutor(int corePoolSize,
                           int maximumPoolSize,
                           long keepAliveTime,
                           TimeUnit unit,
                           BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // Looping rather than awaiting once covers spurious wakeups and a pause issued again
            // before this worker wakes.
            while (paused) {
                unpaused.await();
            }
        } catch (InterruptedException ie) {
            // Restores the interrupt status on the worker; the task then runs even though the pool
            // may still be paused.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }

    @Override
    protected void terminated() {
        super.terminated();
    }

    public void pause() {
        pauseLock.lock();
        try {
            paused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    public void resume() {
        pauseLock.lock();
        try {
            paused = false;
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }
}
