/*
 * Callbacks for item selection, a move from an old to a new position, and key presses that return
 * a boolean.
 */
package com.renlelia.qixin.ui.widget;

import android.view.KeyEvent;

public interface KeyEventListener {
    void onItemSelected(int position);

    void onItemChanged(int newPos, int oldPos);

    boolean onKeyPressed(int keyCode, KeyEvent event);
}
