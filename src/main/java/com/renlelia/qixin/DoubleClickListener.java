package com.renlelia.qixin;

import android.view.View;

/**
 * A click listener that reports only double clicks: two clicks on the same view within
 * DOUBLE_CLICK_TIME ms.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    /** 两次点击的最大间隔(毫秒) */
    private static final long DOUBLE_CLICK_TIME = 300;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < DOUBLE_CLICK_TIME) {
            // A third click starts a new pair.
            lastClickTime = 0;
            onDoubleClick(v);
        } else {
            lastClickTime = now;
        }
    }

    public abstract void onDoubleClick(View v);
}
