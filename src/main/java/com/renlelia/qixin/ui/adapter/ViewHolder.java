package com.renlelia.qixin.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a row's child views so recycled rows skip findViewById.
 */
class ViewHolder {
	final ChatMemberAdapter adapter;
	public TextView memberName;
	public ImageView memberAvatar;
	public ImageView memberDelBtn;
	public ImageView statusImage;
	// company header of AppsCursorTreeAdapter
	public TextView label;

	ViewHolder(ChatMemberAdapter adapter) {
		this.adapter = adapter;
	}

	// AppsCursorTreeAdapter group rows use only label.
	ViewHolder(AppsCursorTreeAdapter adapter) {
		this.adapter = null;
	}

}
