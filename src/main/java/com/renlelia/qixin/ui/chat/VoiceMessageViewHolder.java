/*
 * Binds the views of a voice message row, choosing both the field set and the play icon's
 * animation background from the bit with value 16 in the view type, which is also stored as state.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.xyjt.R;

public class VoiceMessageViewHolder extends BaseMessageViewHolder {

    public VoiceMessageViewHolder(View view, int viewType) {
        super(view, viewType);
        state = viewType;
        // With that bit clear, e.g. view type 1, the row uses the receive_voice animation and
        // binds the unread marker as fileIcon, secondaryAvatarView and timeText. With it set, e.g.
        // 17, it uses send_voice and binds the sending progress bar, the send-failure icon and
        // avatarView.
        if ((viewType & 16) == 0) {
            nameText = (TextView) view.findViewById(R.id.chat_msg_date);
            playIcon = (ImageView) view.findViewById(R.id.chat_msg_voice);
            durationText = (TextView) view.findViewById(R.id.chat_voice_length);
            rightContainer = (LinearLayout) view.findViewById(R.id.balloon);
            // playIcon has to be looked up before its background is set, so a layout without
            // chat_msg_voice would fail at this line.
            playIcon.setBackgroundResource(R.anim.receive_voice);
            secondaryAvatarView = (CircleImageView) view.findViewById(R.id.avatar_view);
            fileIcon = (ImageView) view.findViewById(R.id.unread);
            timeText = (TextView) view.findViewById(R.id.participant_name);
        } else {
            loadingBar = (ProgressBar) view.findViewById(R.id.voice_sending);
            nameText = (TextView) view.findViewById(R.id.chat_msg_date);
            playIcon = (ImageView) view.findViewById(R.id.chat_msg_voice);
            errorIcon = (ImageView) view.findViewById(R.id.send_fail);
            durationText = (TextView) view.findViewById(R.id.chat_voice_length);
            rightContainer = (LinearLayout) view.findViewById(R.id.balloon);
            playIcon.setBackgroundResource(R.anim.send_voice);
            avatarView = (CircleImageView) view.findViewById(R.id.avatar_view);
        }
    }
}
