/*
 * Caches one conference member tile's avatar, texts and delete icon for ConfMemberAdapter, and
 * keeps a reference to the adapter that created it.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

public class ConfMemberViewHolder {
	final ConfMemberAdapter adapter;

	public CircleImageView avatar;
	public TextView nameText;
	public TextView statusText;
	public TextView phoneText;
	public ImageView deleteButton;
	
	public ConfMemberViewHolder(ConfMemberAdapter adapter) {
		this.adapter = adapter;
	}
	
}
