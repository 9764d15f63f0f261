/*
 * Caches the name, title and avatar views of one contact row, plus the adapter that created it, so
 * rebinding skips view lookups.
 */
package com.renlelia.qixin.ui.forwardmember;

import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

public class ContactViewHolder {
	final ForwardFriendAdapter adapter;
	public TextView nameView;
	public TextView titleView;
	public CircleImageView avatarView;

	public ContactViewHolder(ForwardFriendAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
