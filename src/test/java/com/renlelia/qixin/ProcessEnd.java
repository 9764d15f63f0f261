package com.renlelia.qixin;

import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * The host's part at the end of a test JVM (surefire's JUnit listener, outside Robolectric's
 * sandbox): the last start's app process ends with its threads, as ProgramStart ends the previous
 * one at each new start, so none of them reaches the store while the JVM closes.
 */
public class ProcessEnd extends RunListener {

    /** The system property under which ProgramStart leaves the end of its process. */
    static final String KEY = "programstart.end";

    @Override
    public void testRunFinished(Result result) {
        Object end = System.getProperties().get(KEY);
        if (end instanceof Runnable) {
            ((Runnable) end).run();
        }
    }
}
