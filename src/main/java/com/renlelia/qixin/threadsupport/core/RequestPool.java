package com.renlelia.qixin.threadsupport.core;

import android.support.v4.util.Pools;

/**
 * Keeps at most maxPoolSize idle instances; releasing an instance already pooled throws
 * IllegalStateException.
 */
public class RequestPool<T> extends Pools.SimplePool<T> {

    /**
     * Creates a new instance.
     *
     * @param maxPoolSize The max pool size.
     */
    public RequestPool(int maxPoolSize) {
        super(maxPoolSize);
    }
}
