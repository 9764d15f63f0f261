/*
 * Closes the PhotoMenuPopup and then forwards the save choice to its PhotoMenuListener; with no
 * listener set, a click only closes the menu.
 */
package com.renlelia.qixin.ui.dialog;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final PhotoMenuPopup popup;

    SaveClickListener(PhotoMenuPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        if (popup.listener != null) {
            popup.listener.onSave();
        }
    }
}
