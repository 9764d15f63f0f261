/*
 * Dismisses the DoneDialog2 first and then runs its DoneCallback if one is set, so the callback
 * runs after the dialog has begun closing.
 */
package com.renlelia.qixin.ui.dialog;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
    final DoneDialog2 dialog;

    DoneClickListener(DoneDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

        if (dialog.callback != null) {
            dialog.callback.onDone();
        }
    }
}
