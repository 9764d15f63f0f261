/*
 * Binds the views of a text message row, choosing which view fields to fill from bit 0 of the view
 * type, which is also stored as state.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.xyjt.R;

public class TextMessageViewHolder extends BaseMessageViewHolder {

    public TextMessageViewHolder(View view, int viewType) {
        super(view, viewType);
        state = viewType;
        // With bit 0 clear, e.g. view type 2, the row gets secondaryAvatarView and timeText; with
        // it set, e.g. 3, it gets the send-failure icon, the sending progress bar and avatarView.
        // Fields of the other branch are not assigned here.
        if ((viewType & 1) == 0) {
            statusText = (TextView) view.findViewById(R.id.chat_msg_text);
            nameText = (TextView) view.findViewById(R.id.chat_msg_date);
            secondaryAvatarView = (CircleImageView) view.findViewById(R.id.avatar_view);
            timeText = (TextView) view.findViewById(R.id.participant_name);
        } else {
            statusText = (TextView) view.findViewById(R.id.chat_msg_text);
            nameText = (TextView) view.findViewById(R.id.chat_msg_date);
            errorIcon = (ImageView) view.findViewById(R.id.send_fail);
            loadingBar = (ProgressBar) view.findViewById(R.id.sending);
            avatarView = (CircleImageView) view.findViewById(R.id.avatar_view);
        }
    }
}
