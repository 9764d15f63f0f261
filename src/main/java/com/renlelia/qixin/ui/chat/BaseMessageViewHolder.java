/*
 * Holds references to the views of one chat message row, so a RecyclerView adapter can reuse the
 * row and bind new message data to it. The constructor only hands the root view to
 * RecyclerView.ViewHolder. Every view field starts as null and stays so until outside code sets
 * it, so binding code must check for null before using any of them.
 */
package com.renlelia.qixin.ui.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.ui.widget.NumberProgressBar;
import com.renlelia.qixin.ui.widget.ReceiveLineProgressBar;
import com.renlelia.qixin.ui.widget.SendLineProgressBar;

public class BaseMessageViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView avatarView;
    public CircleImageView secondaryAvatarView;
    public TextView nameText;
    public TextView senderText;
    public TextView titleText;
    public TextView subtitleText;
    public TextView contentText;
    public ImageView errorIcon;
    public ImageView thumbnailView;
    public ProgressBar loadingBar;
    public ImageView playIcon;
    public TextView durationText;
    public ImageView fileIcon;
    /**
     * Three separate progress widgets are kept, so binding code can show progress in whichever one
     * the row's layout provides.
     */
    public SendLineProgressBar sendProgressBar;
    public ReceiveLineProgressBar receiveProgressBar;
    public NumberProgressBar percentProgressBar;
    public TextView sizeText;
    public TextView speedText;
    public TextView countText;
    public TextView timeText;
    public TextView dateText;
    public TextView statusText;
    public TextView deliveredText;
    public TextView readText;
    public TextView hintText;
    public LinearLayout leftContainer;
    public LinearLayout rightContainer;
    public ImageView checkIcon;
    /**
     * Starts at -1, and nothing in this class changes it; code that binds the row reads and writes
     * it directly.
     */
    public int state = -1;

    public BaseMessageViewHolder(View itemView, int type) {
        super(itemView);
    }
}
