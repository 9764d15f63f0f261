/*
 * Passes the dialog's stored payload to its ConfirmListener, which must already be set, and then
 * dismisses the dialog.
 */
package com.renlelia.qixin.ui.dialog;

import android.view.View;

class ConfirmButtonListener implements View.OnClickListener {
    final ConfirmDialog2 dialog;

    ConfirmButtonListener(ConfirmDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.listener.onConfirm(dialog.payload);
        dialog.dismiss();
    }
}
