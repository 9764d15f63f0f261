/*
 * Runnable that, when run, passes its stored mode and delay to the button's advanceProgress;
 * setMode changes the mode used by later runs.
 */
package com.renlelia.qixin.ui.widget;

import java.lang.ref.WeakReference;

/**
 * Advances the progress of a weakly referenced {@link JeFloatingActionButton} when run.
 */
class FabDelayedTask implements Runnable {

    /**
     * A weak reference, so a queued task does not keep the button alive; once the button is
     * collected, run does nothing.
     */
    private WeakReference<JeFloatingActionButton> buttonRef;
    private int mode;
    private long delayMillis;

    public FabDelayedTask(JeFloatingActionButton fabButton, int deferredAction, long msDelayed) {
        buttonRef = new WeakReference<JeFloatingActionButton>(fabButton);
        mode = deferredAction;
        delayMillis = msDelayed;
    }


    @Override
    public void run() {
        JeFloatingActionButton fabButton = buttonRef.get();
        if (null != fabButton) {
            fabButton.advanceProgress(mode, delayMillis);
        }

    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
