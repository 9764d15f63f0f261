/*
 * Callback interface that reports an int index as selected or as changed.
 */
package com.renlelia.qixin.ui.dialog;

public interface IndexListener {
    public void onIndexSelected(int index);
    public void onIndexChanged(int index);
}
