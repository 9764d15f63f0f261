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

	ViewHolder(ChatMemberAdapter adapter) {
		this.adapter = adapter;
	}

}
