/*
 * Callbacks SmileyPopup fires: onShow as the slide-in starts, onDismiss as dismissal begins.
 */
package com.renlelia.qixin.ui.widget;

public interface PopupListener {

	void onShow();
	void onDismiss();
}
