/*
 * Receives the view id of the share row the user tapped in ShareDialog.
 */
package com.renlelia.qixin.ui.dialog;

public interface ShareListener
{
    void onShareSelected(int id);
}
