package com.renlelia.qixin.ui.dialog;

/**
 * A PairListener for menu dialogs: the first value is the row position, the second its value.
 */
public interface OnPairChangedListener extends PairListener {
}
