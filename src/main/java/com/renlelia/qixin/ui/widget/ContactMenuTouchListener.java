/*
 * Dismisses the contact popup when a touch is released above the top edge of its photo_pop_layout
 * view, and consumes every touch event on the menu view.
 */
package com.renlelia.qixin.ui.widget;

import android.view.MotionEvent;
import android.view.View;

import com.renlelia.xyjt.R;

class ContactMenuTouchListener implements View.OnTouchListener {
	final ContactMenuPopup popup;

	ContactMenuTouchListener(ContactMenuPopup popup) {
		this.popup = popup;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int height = popup.menuView.findViewById(R.id.photo_pop_layout).getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < height) {
				popup.dismiss();
			}
		}
		return true;
	}
}
