/*
 * Notified after a DoneDialog2 is closed with its only button.
 */
package com.renlelia.qixin.ui.dialog;

public interface DoneCallback
{
    void onDone();
}
