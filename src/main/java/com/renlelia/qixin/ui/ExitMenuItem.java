/*
 * Settings menu entry whose type value 16 makes SettingItemFactory give it the exit-row layout.
 */
package com.renlelia.qixin.ui;

public class ExitMenuItem extends ResourceItem{

	protected ExitMenuItem(int titleId, int iconId) {
		super(16, titleId, iconId);
	}

}
