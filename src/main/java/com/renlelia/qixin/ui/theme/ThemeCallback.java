/*
 * Declares a single no-argument refresh() callback for implementers to supply.
 */
package com.renlelia.qixin.ui.theme;

public interface ThemeCallback {
    void refresh();
}
