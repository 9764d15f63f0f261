/*
 * Stores the name and bound request that Request2 and RequestManager2 set and read, and supplies
 * empty default callbacks so subclasses override only those they need.
 */
package com.renlelia.qixin.threadsupport.task;

import android.support.annotation.Nullable;

import com.renlelia.qixin.threadsupport.core.Request2;

public abstract class BaseTarget<R> implements Target2<R> {

    private String name;
    private Request2 request;

    @Override
    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Override
    public void setRequest(@Nullable Request2 request) {
        this.request = request;
    }

    /**
     * Request2.isCurrentRequest compares this by reference; null means nothing is bound, either
     * never set or cleared after delivery or cancel.
     */
    @Nullable
    @Override
    public Request2 getRequest() {
        return this.request;
    }

    @Override
    public void onResourceReady(R resource) {

    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadCleared() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String toString() {
        return "BaseTarget{" +
                "name='" + name + '\'' +
                '}';
    }
}
