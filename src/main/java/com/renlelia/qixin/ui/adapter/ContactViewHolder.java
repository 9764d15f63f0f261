/*
 * Caches the views of one contact row as that row's tag, together with the adapter that created
 * it.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

public class ContactViewHolder {

	public TextView nameView;
	public TextView titleView;
	public CircleImageView avatarView;
	public View dividerView;
	/**
	 * newView leaves key and checkBox unset.
	 */
	public String key;
	public CheckBox checkBox;
	final ContactCursorAdapter owner;

	public ContactViewHolder(ContactCursorAdapter owner) {
		this.owner = owner;
	}
}
