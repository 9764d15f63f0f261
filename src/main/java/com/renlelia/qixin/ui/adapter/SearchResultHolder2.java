/*
 * Caches the avatar, title and message views of one SearchResultAdapter2 row.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SearchResultHolder2 {	
	ImageView avatar;
	TextView titleText;
	TextView lastMessageText;
}
