/*
 * Handles the confirm button of a DateTimePickerDialog by calling the confirm listener with
 * which-code -1, the DialogInterface positive-button value, and then dismissing the dialog.
 */
package com.renlelia.qixin.ui.dialog;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final DateTimePickerDialog dialog;

    ConfirmClickListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.confirmListener.onClick(new DateTimePickerDialog(dialog.getContext()), -1);
        dialog.dismiss();
    }
}
