/*
 * A TextView that always reports itself focused, so its marquee keeps scrolling without the view
 * ever holding real focus.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * TextView runs its marquee only while the view is focused or selected, so returning true
     * keeps the scrolling going.
     */
    public boolean isFocused() {
        return true;
    }
}
