/*
 * Single-method callback for running an action that takes no arguments and returns nothing.
 */
package com.renlelia.qixin.ui.fragment;

public interface PerformCallback {
    void perform();
}
