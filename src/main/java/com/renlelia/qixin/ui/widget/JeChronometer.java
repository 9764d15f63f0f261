/*
 * Chronometer that keeps the milliseconds it counted across stop and start, so a stopped timer
 * resumes from where it stopped instead of from zero.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class JeChronometer extends Chronometer {
    public long msElapsed;
    public boolean running = false;

    public JeChronometer(Context context) {
        super(context);
    }

    public JeChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JeChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public long getMsElapsed() {
        return msElapsed;
    }

    public void setMsElapsed(long msElapsed) {
        setBase(getBase() - msElapsed);
        this.msElapsed = msElapsed;
    }

    @Override
    public void start() {
        super.start();
        // Resuming counts on from msElapsed: with 5000 stored, the base becomes now minus 5000 and
        // the display reads 00:05.
        setBase(SystemClock.elapsedRealtime() - msElapsed);
        running = true;
    }


    @Override
    public void stop() {
        super.stop();

        // Only a running timer updates the saved count, so a second stop keeps it.
        if (running) {
            msElapsed = (int) (SystemClock.elapsedRealtime() - getBase());
        }

        running = false;
    }
}
