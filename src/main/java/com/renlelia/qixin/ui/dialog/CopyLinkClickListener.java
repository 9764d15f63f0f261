/*
 * Closes the PhotoMenuPopup and then forwards the copy-link choice to its PhotoMenuListener; with
 * no listener set, a click only closes the menu.
 */
package com.renlelia.qixin.ui.dialog;

import android.view.View;

class CopyLinkClickListener implements View.OnClickListener {
    final PhotoMenuPopup popup;

    CopyLinkClickListener(PhotoMenuPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        if (popup.listener != null) {
            popup.listener.onCopyLink();
        }
    }
}
