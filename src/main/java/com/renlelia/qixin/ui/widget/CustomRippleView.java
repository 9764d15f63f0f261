/*
 * Delivers clicks from the end of the ripple animation instead of straight from the touch. The
 * click is dropped if the finger is still down when the ripple finishes. onTouchEvent tracks
 * whether a press is in progress, and the listener given to setOnClickListener is wrapped in a
 * ripple animation listener that checks that flag.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.andexert.library.RippleView;
import com.andexert.library.RippleAnimationListener;

/**
 * Ripple view that delivers the click when the ripple animation ends,
 * skipping it while the finger is still down.
 */
public class CustomRippleView extends RippleView {
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, that is, while a finger is on the
     * view.
     */
    boolean isLongPress = false;

    public CustomRippleView(Context context) {
        super(context);
    }

    public CustomRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                isLongPress = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isLongPress = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // The listener is handed only to the ripple animation listener, not to the View's own
        // click handling. It must be non-null, since it is called when the ripple ends.
        super.setRippleAnimationListener(new RippleAnimationListener() {
            @Override
            public void onRippleAnimationEnd() {
                Log.d("customRippleView", "isLongPress: " + isLongPress);
                if (!isLongPress)
                {
                    listener.onClick(CustomRippleView.this);
                }
            }
        });
    }
}
