package com.renlelia.qixin.ui.widget;

/**
 * An ActionClickListener for a QuickActionMenu: pos is the add-order index, actionId the item's id.
 */
public interface OnActionClickListener extends ActionClickListener {
}
