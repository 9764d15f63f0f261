/*
 * Field-only holder for the child views of one contact row: an avatar, several text views, an
 * action button and two container layouts, all package-private.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;

class ContactViewHolder3 {
	CircleImageView avatar;
	TextView nameText;
	TextView statusText;
	TextView countText;
	Button actionButton;
	TextView timeText;
	TextView labelText;
	TextView phoneText;
	RelativeLayout container;
	RelativeLayout secondContainer;
}
