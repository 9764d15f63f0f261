/*
 * Notified when a QuickActionMenu closes without keepOpen set.
 */
package com.renlelia.qixin.ui.widget;

public interface DismissListener {

	public void onDismissed();
}
