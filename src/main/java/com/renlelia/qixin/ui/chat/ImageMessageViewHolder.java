/*
 * Binds the views of an image chat row. If state has bit 4 set, the sent layout is bound (for
 * example, state 5). Otherwise the received layout is bound (for example, state 3).
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.ui.widget.ReceiveLineProgressBar;
import com.renlelia.qixin.ui.widget.SendLineProgressBar;
import com.renlelia.xyjt.R;

public class ImageMessageViewHolder extends BaseMessageViewHolder {

    public ImageMessageViewHolder(View view, int state) {
        super(view, state);
        this.state = state;
        // sent-image layout
        if ((state & 4) != 0) {
            // Only the sent branch assigns sendProgressBar, avatarView and errorIcon. The received
            // branch alone assigns receiveProgressBar, secondaryAvatarView, timeText and
            // thumbnailView.
            sendProgressBar = (SendLineProgressBar) view.findViewById(R.id.send_image);
            nameText = (TextView) view.findViewById(R.id.chat_msg_date);
            avatarView = (CircleImageView) view.findViewById(R.id.avatar_view);
            errorIcon = (ImageView) view.findViewById(R.id.send_fail);
            loadingBar = (ProgressBar) view.findViewById(R.id.sending);
        } else {
            // Field names do not match the view ids here: timeText is R.id.participant_name and
            // thumbnailView is R.id.recv_fail.
            receiveProgressBar = (ReceiveLineProgressBar) view.findViewById(R.id.recevie_image);
            nameText = (TextView) view.findViewById(R.id.chat_msg_date);
            secondaryAvatarView = (CircleImageView) view.findViewById(R.id.avatar_view);
            timeText = (TextView) view.findViewById(R.id.participant_name);
            loadingBar = (ProgressBar) view.findViewById(R.id.sending);
            thumbnailView = (ImageView) view.findViewById(R.id.recv_fail);
        }
    }
}
