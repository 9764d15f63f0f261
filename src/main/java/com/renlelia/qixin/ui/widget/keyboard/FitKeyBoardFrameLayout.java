/*
 * Detects the soft keyboard by comparing the root view's height with the bottom of the window's
 * visible frame on every global layout pass. Listeners are told only when the shown state or the
 * height changes. The layout listener is registered on attach and removed on detach, so callbacks
 * arrive only while the view is in a window.
 */
package com.renlelia.qixin.ui.widget.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout that watches the window's visible frame and tells its listeners when the soft
 * keyboard is shown or hidden. A keyboard is assumed when more than a quarter of the root view is
 * covered.
 */
public class FitKeyBoardFrameLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private final List<KeyBoardLayoutListener> listeners = new ArrayList<KeyBoardLayoutListener>();
    private final Rect visibleFrame = new Rect();
    private boolean keyBoardShown = false;
    /**
     * -1 never equals a computed height, which is 0 or more, so the first layout pass always
     * reports.
     */
    private int lastKeyBoardHeight = -1;

    public FitKeyBoardFrameLayout(Context context) {
        this(context, null);
    }

    public FitKeyBoardFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitKeyBoardFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addKeyBoardLayoutListener(KeyBoardLayoutListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeKeyBoardLayoutListener(KeyBoardLayoutListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        View root = getRootView();
        if (root == null) {
            return;
        }
        root.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = root.getHeight();
        if (screenHeight <= 0) {
            return;
        }
        // For example, a 1920 px root with a visible bottom of 1100 gives 820, above 1920/4 = 480,
        // so the keyboard counts as shown; a visible bottom of 1800 gives 120, which counts as
        // hidden and is reported as 0.
        int keyBoardHeight = Math.max(0, screenHeight - visibleFrame.bottom);
        boolean shown = keyBoardHeight > screenHeight / 4;
        if (!shown) {
            keyBoardHeight = 0;
        }
        // Only a change is reported, not every layout pass.
        if (shown == keyBoardShown && keyBoardHeight == lastKeyBoardHeight) {
            return;
        }
        keyBoardShown = shown;
        lastKeyBoardHeight = keyBoardHeight;
        // Iterating over a copy lets a listener add or remove listeners inside its callback; each
        // listener gets its own Rect, so it cannot change visibleFrame.
        for (KeyBoardLayoutListener listener : new ArrayList<KeyBoardLayoutListener>(listeners)) {
            listener.onKeyBoardShown(keyBoardHeight, new Rect(visibleFrame), screenHeight, shown);
        }
    }
}
