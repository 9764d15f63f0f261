package com.renlelia.qixin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work for the service and the screens on one shared thread pool.
 */
public final class TaskExecutor {

    private static final int POOL_SIZE = 5;

    private static ExecutorService executor;

    private TaskExecutor() {
    }

    private static synchronized ExecutorService getExecutor() {
        // A pool closed by shutdown() is replaced, so later tasks still run.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(POOL_SIZE);
        }
        return executor;
    }

    public static void execute(Runnable task) {
        getExecutor().execute(task);
    }

    /**
     * Lets queued tasks finish and accepts no new ones on this pool.
     */
    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
