/*
 * Package-private view cache for a row with an icon, title, subtitle and container layout.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ItemHolder2 {

    ImageView icon;
    TextView title;
    TextView subtitle;
    RelativeLayout container;
}
