/*
 * Floating action button that, on each countdown tick, fills its progress ring from 0 to 100 in
 * steps posted on the view's handler. Once the steps pass the maximum, the ring is cleared.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionButton;

public class JeFloatingActionButton extends FloatingActionButton implements CountdownListener {

    private FabDelayedTask ticker;

    public JeFloatingActionButton(Context context) {
        super(context);
    }

    public JeFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JeFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public JeFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {

    }

    void advanceProgress(int mode, long delay) {
        if (mode <= getMax()) {
            super.setProgress(mode, false);

            ticker.setMode(mode + 1);
            postDelayed(ticker, delay);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onFinished();
                }
            }, 200);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        setMax(100);

        // Spreads the remaining time plus one second over 100 steps. With 9000 ms left, each step
        // is 100 ms, so steps 0 to 100 take about ten seconds.
        long delay = (millisUntilFinished + 1000) / 100L;

        if (null == ticker) this.ticker = new FabDelayedTask(this, 0, delay);
        // Cancels a step chain still pending from an earlier tick, so the new fill starts again at
        // 0.
        removeCallbacks(ticker);

        advanceProgress(0, delay);
    }

    @Override
    public void onFinished() {
        removeCallbacks(ticker);

        super.setProgress(0, false);
    }
}
