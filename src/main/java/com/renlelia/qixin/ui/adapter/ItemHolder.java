/*
 * Holder for one item row of AppsCursorTreeAdapter, caching its views together with the jid, type
 * and display name of the bound entry.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemHolder {
	final AppsCursorTreeAdapter adapter;

	public ImageView avatar;
	public TextView titleText;
	public TextView subtitleText;
	public ImageView icon;
	public String jid;
	public int type;
	public String displayName;

	public ItemHolder(AppsCursorTreeAdapter adapter) {
		this.adapter = adapter;
	}
}
