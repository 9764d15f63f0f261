/*
 * Single-method callback interface that takes no arguments and returns nothing.
 */
package com.renlelia.qixin.ui.widget;

public interface ActionListener {
    void onAction();
}
