package com.renlelia.qixin.ui.widget.keyboard;

import android.graphics.Rect;

/**
 * Told by FitKeyBoardFrameLayout when the soft keyboard opens or closes.
 */
public interface KeyBoardLayoutListener {
    /**
     * keyBoardHeight is the part of the screen the keyboard covers (0 when hidden), visibleFrame
     * the window's visible area, screenHeight the height of the root view.
     */
    void onKeyBoardShown(int keyBoardHeight, Rect visibleFrame, int screenHeight, boolean shown);
}
