/*
 * Callbacks for a countdown: each tick passes the remaining milliseconds, and another call marks
 * the finish.
 */
package com.renlelia.qixin.ui.widget;

public interface CountdownListener {
    void onTick(long millisTillTerm);

    void onFinished();
}
