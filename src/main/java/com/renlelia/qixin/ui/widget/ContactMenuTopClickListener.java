/*
 * Top-contact row click handler: it dismisses the popup, then calls onRemoveTopContact or
 * onAddTopContact from the popup's current isTopContact flag, if a listener is set.
 */
package com.renlelia.qixin.ui.widget;

import android.view.View;

class ContactMenuTopClickListener implements View.OnClickListener {
	final ContactMenuPopup popup;

	ContactMenuTopClickListener(ContactMenuPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View view) {
		popup.dismiss();
		if (popup.listener != null) {
			if (popup.isTopContact) {
				popup.listener.onRemoveTopContact();
			} else {
				popup.listener.onAddTopContact();
			}
		}
	}
}
