/*
 * Caches a list row's name, size and icon views between getView calls.
 */
package com.renlelia.qixin.filemanage;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public TextView nameView;
	public TextView sizeView;
	public ImageView iconView;
}
