/*
 * Caches one search result row's text and avatar views, which SearchResultAdapter stores as the
 * row's tag.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SearchResultHolder {
    TextView titleText = null;
    TextView lastMessageText = null;
    TextView timestampText = null;
    TextView departmentText = null;
    ImageView avatarImage = null;
}
