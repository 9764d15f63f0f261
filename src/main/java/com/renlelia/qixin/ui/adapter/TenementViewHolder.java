/*
 * Caches one row's avatar, name and status icon for TenementAdapter, and keeps a reference to that
 * adapter.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

class TenementViewHolder {
	public CircleImageView avatar;
	public TextView nameText;
	public ImageView statusIcon;
	final TenementAdapter adapter;
	
	TenementViewHolder(TenementAdapter adapter) {
		this.adapter = adapter;
	}
}
