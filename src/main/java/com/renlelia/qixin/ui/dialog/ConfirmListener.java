/*
 * Receives the payload string of a ConfirmDialog2 when the user confirms.
 */
package com.renlelia.qixin.ui.dialog;

public interface ConfirmListener
{
    void onConfirm(String payload);
}
