/*
 * Lets a listener subscribe to its owner's lifecycle events.
 */
package com.renlelia.qixin.threadsupport.lifecycle;

public interface LifecycleObservable {
    void addListener(LifecycleListener listener);
}
