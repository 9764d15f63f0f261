/*
 * Delayed long-press action: if the owner still reports a held press and long presses are enabled,
 * it calls the first span's onViewClick and sets longPressTriggered so the release skips onClick.
 */
package com.renlelia.qixin.utils;

import android.view.View;

class LongPressRunnable implements Runnable {
    ClickableLinkSpan[] clickableSpans;
    View view;
    final SpanMovementMethod owner;

    public LongPressRunnable(final SpanMovementMethod owner, final ClickableLinkSpan[] spans, final View view) {
        this.owner = owner;
        this.clickableSpans = spans;
        this.view = view;
    }

    @Override
    public void run() {
        if(this.owner.isPressed() && this.owner.longPressEnabled) {
            this.clickableSpans[0].onViewClick(this.view);
            this.owner.longPressTriggered = true;
        }
    }
}
