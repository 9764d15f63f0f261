/*
 * Closes the photo menu when a touch is released above the top of the menu's inner layout within
 * the popup's content view.
 */
package com.renlelia.qixin.ui.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.renlelia.xyjt.R;

class OutsideTouchListener implements View.OnTouchListener {
    final PhotoMenuPopup popup;

    OutsideTouchListener(PhotoMenuPopup popup) {
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Both values are in menuView's coordinates: with the layout's top at 300 and a release at
        // y 120, the popup is dismissed.
        int height = popup.menuView.findViewById(R.id.photo_pop_layout).getTop();
        int y = (int) motionEvent.getY();
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                popup.dismiss();
            }
        }
        // Returns true for every event, so the touch is consumed even when nothing is dismissed.
        return true;
    }
}
