/*
 * Binds a news row's date text and its items container, using state -1 for both the base
 * constructor and the field.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelia.xyjt.R;

public class NewsMessageViewHolder extends BaseMessageViewHolder {

    public NewsMessageViewHolder(View view) {
        super(view, -1);
        state = -1;
        nameText = (TextView) view.findViewById(R.id.chat_msg_date);
        leftContainer = (LinearLayout) view.findViewById(R.id.news_items_layout);
    }
}
