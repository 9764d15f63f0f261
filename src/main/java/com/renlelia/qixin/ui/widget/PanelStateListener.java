/*
 * Callbacks for a panel being opened, closed, or reset.
 */
package com.renlelia.qixin.ui.widget;

public interface PanelStateListener {
    void onOpened();

    void onClosed();

    void onReset();
}
