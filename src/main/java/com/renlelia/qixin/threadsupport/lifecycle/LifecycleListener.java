/*
 * Callbacks a component receives when its owner starts, stops or is destroyed.
 */
package com.renlelia.qixin.threadsupport.lifecycle;

public interface LifecycleListener {
    void onStart();
    void onStop();
    void onDestroy();

}
