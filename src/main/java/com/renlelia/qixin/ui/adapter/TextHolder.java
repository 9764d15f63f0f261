/*
 * Holds the single label view of an AppsCursorTreeAdapter row.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.TextView;

class TextHolder {
	final AppsCursorTreeAdapter adapter;

	public TextView label;

	TextHolder(AppsCursorTreeAdapter adapter) {
		this.adapter = adapter;
	}
}
