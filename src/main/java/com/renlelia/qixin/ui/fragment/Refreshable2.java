/*
 * One-method contract for an object that can be told to refresh.
 */
package com.renlelia.qixin.ui.fragment;

public interface Refreshable2 {
    void refresh();
}
