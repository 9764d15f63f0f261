package com.renlelia.qixin.ui.widget;

/**
 * pos is the add-order index. actionId comes from the ActionItem and is -1 when none was given.
 */
public interface ActionClickListener {
	/**
	 * Called when action item clicked
	 */
	public void onActionSelected(QuickActionMenu quickAction, int pos, int actionId);
}
