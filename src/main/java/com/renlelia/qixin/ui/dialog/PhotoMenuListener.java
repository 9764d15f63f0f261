/*
 * Receives the photo menu's four choices: save, share, copy link and open in browser.
 */
package com.renlelia.qixin.ui.dialog;

public interface PhotoMenuListener
{
    void onSave();

    void onShare();

    void onCopyLink();

    void onOpenBrowser();
}
