/*
 * Callback contract that hands a single true-or-false outcome back to whoever requested it.
 */
package com.renlelia.qixin.ui.fragment;

public interface BooleanResultCallback {
    void onResult(boolean result);
}
