/*
 * Closes the owning ConfirmDialog2 when its cancel button is clicked, without calling its
 * ConfirmListener.
 */
package com.renlelia.qixin.ui.dialog;

import android.view.View;

class CancelButtonListener implements View.OnClickListener {
    final ConfirmDialog2 dialog;

    CancelButtonListener(ConfirmDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
