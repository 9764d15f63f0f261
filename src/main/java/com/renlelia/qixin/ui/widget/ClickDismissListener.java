/*
 * Click handler that starts the popup's animated dismissal; SmileyPopup attaches it to its whole
 * content view.
 */
package com.renlelia.qixin.ui.widget;

import android.view.View;

class ClickDismissListener implements View.OnClickListener {
    final SmileyPopup popup;

    ClickDismissListener(SmileyPopup popup){
        this.popup = popup;
    }

    public void onClick(View v) {
        popup.dismiss();
    }
}
