/*
 * Activity resume, pause and stop callbacks, which PinActivity dispatches and AppLock implements.
 */
package com.github.orangegangsters.lollipin.lib.interfaces;

import android.app.Activity;

public interface LifeCycleInterface {
    void onActivityResumed(Activity activity);
    void onActivityPaused(Activity activity);
    void onActivityStopped(Activity activity);
}
