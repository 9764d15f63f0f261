/*
 * Adapts SwipeRefreshLayout's pull-to-refresh callback so that an ActionListener's onAction runs
 * on each refresh.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout that runs an ActionListener when the user pulls to refresh.
 */
public class JeSwipeRefreshLayout extends SwipeRefreshLayout {

    public JeSwipeRefreshLayout(Context context) {
        super(context);
    }

    public JeSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null listener removes the callback. Ending the refreshing spinner is left to the caller,
     * as with the base class.
     */
    public void setOnRefreshListener(final ActionListener listener) {
        if (listener == null) {
            super.setOnRefreshListener(null);
            return;
        }
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onAction();
            }
        });
    }
}
