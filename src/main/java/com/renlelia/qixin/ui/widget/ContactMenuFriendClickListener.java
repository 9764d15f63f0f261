/*
 * Friend-row click handler: it dismisses the popup, then calls onRemoveFriend or onAddFriend
 * depending on the popup's current isFriend flag, if a listener is set.
 */
package com.renlelia.qixin.ui.widget;

import android.view.View;

class ContactMenuFriendClickListener implements View.OnClickListener {
	final ContactMenuPopup popup;

	ContactMenuFriendClickListener(ContactMenuPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View view) {
		popup.dismiss();
		if (popup.listener != null) {
			if (popup.isFriend) {
				popup.listener.onRemoveFriend();
			} else {
				popup.listener.onAddFriend();
			}
		}
	}
}
