/*
 * A support-library fragment that passes its own onStart, onStop and onDestroy callbacks to a
 * LifecycleListenerRegistry. Listeners added through getRequestLifecycle therefore follow the host
 * screen's lifecycle. It also holds an optional RequestManager2 that callers set and read back.
 * The instance is retained across configuration changes, so the registry and the manager outlive a
 * rotation of the host activity.
 */
package com.renlelia.qixin.threadsupport.lifecycle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.renlelia.qixin.threadsupport.core.RequestManager2;
import com.renlelia.qixin.threadsupport.util.Preconditions;

public class SupportRequestManagerFragment extends Fragment {
    private final LifecycleListenerRegistry lifecycle;
    @Nullable
    private RequestManager2 requestManager;

    public SupportRequestManagerFragment() {
        // The framework recreates fragments through this no-argument constructor, which supplies a
        // fresh registry.
        this(new LifecycleListenerRegistry());
    }

    /**
     * Lint flags fragment constructors that take arguments, because the framework cannot call them
     * when it recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public SupportRequestManagerFragment(LifecycleListenerRegistry lifecycle) {
        // A null registry fails here, so every lifecycle callback below can use it without a null
        // check.
        Preconditions.checkNotNull(lifecycle);
        this.lifecycle = lifecycle;
    }

    public LifecycleListenerRegistry getRequestLifecycle() {
        return lifecycle;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The registry is notified after the framework's own handling, so listeners run once the
        // fragment is fully started.
        lifecycle.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.destroy();
    }

    public void setRequestManager(RequestManager2 requestManager) {
        this.requestManager = requestManager;
    }

    @Nullable
    public RequestManager2 getRequestManager() {
        return requestManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When instances are retained, the framework does not destroy the fragment on a
        // configuration change, so onDestroy, and with it the registry's destroy, only fires when
        // the host really goes away.
        setRetainInstance(true);
    }

}
