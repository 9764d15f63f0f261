/*
 * Callback interface with a popup-dismiss hook and a toggle hook that takes a keyboard-shown flag.
 */
package com.renlelia.qixin.ui.widget;

public interface VisibilityListener {

	void onPopupDismiss();
	void onPopupToggle(boolean isKeyboardShow);
}
