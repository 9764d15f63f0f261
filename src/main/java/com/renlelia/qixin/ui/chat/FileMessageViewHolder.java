package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.ui.widget.NumberProgressBar;
import com.renlelia.xyjt.R;

public class FileMessageViewHolder extends BaseMessageViewHolder {
    /** The download / download-again button (R.id.download_file). */
    public TextView downloadText;

    /**
     * Any state with bit 0x40 set takes the sent branch, e.g. 0x41, while 0x01 takes the received
     * one. Field names do not follow the view ids: nameText is R.id.chat_msg_date, contentText is
     * R.id.file_name, readText is R.id.pause_download and speedText is R.id.open_file.
     */
    public FileMessageViewHolder(View view, int state) {
        super(view, state);
        this.state = state;
        // sent-file layout
        if ((state & 0x40) != 0) {
            nameText = (TextView) view.findViewById(R.id.chat_msg_date);
            percentProgressBar = (NumberProgressBar) view.findViewById(R.id.custom_progress);
            contentText = (TextView) view.findViewById(R.id.file_name);
            checkIcon = (ImageView) view.findViewById(R.id.send_file_icon);
            deliveredText = (TextView) view.findViewById(R.id.transfer_size);
            speedText = (TextView) view.findViewById(R.id.open_file);
            subtitleText = (TextView) view.findViewById(R.id.cancel_upload);
            senderText = (TextView) view.findViewById(R.id.sendFile_fail);
            rightContainer = (LinearLayout) view.findViewById(R.id.balloon);
            avatarView = (CircleImageView) view.findViewById(R.id.avatar_view);
            errorIcon = (ImageView) view.findViewById(R.id.send_fail);
            downloadText = (TextView) view.findViewById(R.id.download_file);
        } else {
            // Only this branch assigns countText, titleText, readText, secondaryAvatarView and
            // timeText. The sent branch alone assigns subtitleText, senderText and avatarView.
            nameText = (TextView) view.findViewById(R.id.chat_msg_date);
            percentProgressBar = (NumberProgressBar) view.findViewById(R.id.custom_progress);
            contentText = (TextView) view.findViewById(R.id.file_name);
            downloadText = (TextView) view.findViewById(R.id.download_file);
            speedText = (TextView) view.findViewById(R.id.open_file);
            countText = (TextView) view.findViewById(R.id.cancel_download);
            titleText = (TextView) view.findViewById(R.id.download_fail);
            readText = (TextView) view.findViewById(R.id.pause_download);
            checkIcon = (ImageView) view.findViewById(R.id.receive_file_icon);
            deliveredText = (TextView) view.findViewById(R.id.transfer_size);
            rightContainer = (LinearLayout) view.findViewById(R.id.balloon);
            secondaryAvatarView = (CircleImageView) view.findViewById(R.id.avatar_view);
            timeText = (TextView) view.findViewById(R.id.participant_name);
            errorIcon = (ImageView) view.findViewById(R.id.send_fail);

        }
    }
}
