/*
 * Handles the cancel button of a DateTimePickerDialog by calling the cancel listener with
 * which-code -2, the DialogInterface negative-button value, and then dismissing the dialog.
 */
package com.renlelia.qixin.ui.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final DateTimePickerDialog dialog;

    CancelClickListener(DateTimePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancelListener.onClick(new DateTimePickerDialog(dialog.getContext()), -2);
        dialog.dismiss();
    }
}
