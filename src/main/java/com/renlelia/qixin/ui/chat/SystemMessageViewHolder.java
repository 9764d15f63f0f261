/*
 * Holds the views of a system message row; it passes -1 as the view type, sets state to -1 and
 * binds only the two text views by id.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.TextView;

import com.renlelia.xyjt.R;

public class SystemMessageViewHolder extends BaseMessageViewHolder {

    public SystemMessageViewHolder(View view) {
        super(view, -1);
        state = -1;
        nameText = (TextView) view.findViewById(R.id.chat_msg_date);
        dateText = (TextView) view.findViewById(R.id.chat_sysmsg_text);
    }
}
