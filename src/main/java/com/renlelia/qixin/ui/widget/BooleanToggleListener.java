/*
 * Callbacks that pass a new on/off state, one for the start toggle and one for the end toggle.
 */
package com.renlelia.qixin.ui.widget;

public interface BooleanToggleListener {
    void onStartToggled(boolean on);

    void onEndToggled(boolean on);
}
