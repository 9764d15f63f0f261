package com.renlelia.qixin.ui.dialog;

/**
 * Reports the value of the tapped row of a ContextMenuDialog built from string resource ids, so
 * itemId is the row's string resource id.
 */
public abstract class ContextMenuListener implements PairListener {

    public abstract void onItemSelected(int itemId);

    @Override
    public void onPairChanged(int index1, int index2) {
        onItemSelected(index2);
    }
}
