/*
 * Callback interface that reports a change to a pair of int indexes.
 */
package com.renlelia.qixin.ui.dialog;

public interface PairListener {
    public void onPairChanged(int index1, int index2);
}
