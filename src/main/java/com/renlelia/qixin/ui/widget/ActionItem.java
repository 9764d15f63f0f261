/*
 * Value object for one QuickActionMenu entry: an action id (-1 from the no-argument constructor),
 * a title that the menu hides when null, an icon, and a checked flag read on click.
 */
package com.renlelia.qixin.ui.widget;

import android.graphics.drawable.Drawable;

public class ActionItem {

	private String title;
	private Drawable icon;
	private int actionId = -1;
	private boolean checked;

	public ActionItem(int actionId,String title, Drawable icon) {
		super();
		this.title = title;
		this.icon = icon;
		this.actionId = actionId;
	}

	public ActionItem() {
		this(-1, null, null);
	}

	public String getTitle() {
		return title;
	}

	public int getActionId() {
		return actionId;
	}

	public boolean isChecked() {
		return checked;
	}
}
