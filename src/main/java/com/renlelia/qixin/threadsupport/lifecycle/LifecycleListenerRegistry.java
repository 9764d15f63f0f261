/*
 * Records whether the owner is started or destroyed and passes each transition to every registered
 * listener. A listener is told the current state the moment it is added, so one added late still
 * sees the right state. The package-private start, stop and destroy methods are driven by the
 * owning fragment's lifecycle callbacks.
 */
package com.renlelia.qixin.threadsupport.lifecycle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class LifecycleListenerRegistry implements LifecycleObservable {
    /**
     * The set is backed by a WeakHashMap, so a listener that nothing else references can vanish
     * without being removed. A listener equal to one already present is stored once.
     */
    private final Set<LifecycleListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean isStarted;
    private boolean isDestroyed;

    @Override
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
        // Destroyed takes priority over started, and a listener added before start() ever ran is
        // sent onStop().
        if (isDestroyed) {
            listener.onDestroy();
        } else if (isStarted) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    void start() {
        isStarted = true;
        for (LifecycleListener listener : listeners) {
            listener.onStart();
        }
    }

    void stop() {
        isStarted = false;
        for (LifecycleListener listener : listeners) {
            listener.onStop();
        }
    }

    void destroy() {
        isDestroyed = true;
        for (LifecycleListener listener : listeners) {
            listener.onDestroy();
        }
    }
}
