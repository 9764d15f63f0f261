/*
 * Callback that delivers three integer counts together in one update.
 */
package com.renlelia.qixin.ui.fragment;

public interface TripleIntListener {
    void onUpdate(int count1, int count2, int count3);
}
