/*
 * Empty KeyBoardListener, so subclasses override only the callbacks they need.
 */
package com.renlelia.qixin.utils;

public class KeyBoardListenerAdapter implements KeyBoardListener {
    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {

    }

    @Override
    public void onKeyboardSizeChanged(int width, int height) {

    }
}
