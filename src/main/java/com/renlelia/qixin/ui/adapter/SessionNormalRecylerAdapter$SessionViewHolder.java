package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.model.session.SessionBaseInfo;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

/**
 * One row of the recent conversations list: avatar with unread badge, name, time, and the last
 * message preceded by its send state and by a draft or "mentioned" mark.
 */
public class SessionNormalRecylerAdapter$SessionViewHolder extends RecyclerView.ViewHolder {
    final SessionNormalRecylerAdapter adapter;
    public ImageView avatarView;
    public TextView unreadText;
    public TextView titleText;
    public TextView timeText;
    public ImageView stateIcon;
    public TextView remindText;
    public TextView lastMessageText;

    public SessionNormalRecylerAdapter$SessionViewHolder(SessionNormalRecylerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        avatarView = (ImageView) itemView.findViewById(R.id.session_participant_avatar);
        unreadText = (TextView) itemView.findViewById(R.id.session_unread_number);
        titleText = (TextView) itemView.findViewById(R.id.session_title);
        timeText = (TextView) itemView.findViewById(R.id.session_timestamp);
        stateIcon = (ImageView) itemView.findViewById(R.id.session_participant_status);
        remindText = (TextView) itemView.findViewById(R.id.session_remind_text);
        lastMessageText = (TextView) itemView.findViewById(R.id.session_last_message);
    }

    public void bind(SessionBaseInfo info) {
        Context context = itemView.getContext();
        String participant = info.participant == null ? "" : info.participant;
        String name = adapter.getSessionName(info);
        titleText.setText(name);
        timeText.setText(info.timeStamp);

        // Pinned sessions (priority > 0) keep a tinted background.
        itemView.setBackgroundResource(info.priority > 0 ? R.color.session_top_bg : R.color.white);

        bindAvatar(context, participant, name, info.avatarUrl);

        int unread = info.unreadMsgCount;
        if (unread > 0) {
            unreadText.setVisibility(View.VISIBLE);
            unreadText.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            unreadText.setVisibility(View.GONE);
        }

        // 1 sending, 3 failed; sent messages show no mark.
        if (info.sendState == 1) {
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.session_sending);
        } else if (info.sendState == 3) {
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.session_send_fail);
        } else {
            stateIcon.setVisibility(View.GONE);
        }

        // An unsent draft replaces the last message; otherwise a mention is marked.
        String draft = PreferenceStore.getDraftText(context, participant);
        String message = info.lastMessage == null ? "" : info.lastMessage;
        if (!TextUtils.isEmpty(draft) && !TextUtils.isEmpty(draft.trim())) {
            remindText.setVisibility(View.VISIBLE);
            remindText.setText(R.string.session_draft);
            stateIcon.setVisibility(View.GONE);
            message = draft;
        } else if (info.remindmeFlag == 1) {
            remindText.setVisibility(View.VISIBLE);
            remindText.setText(R.string.session_remind_me);
        } else {
            remindText.setVisibility(View.GONE);
            // In a group chat the sender's name goes before the message.
            if (participant.contains("conference") && !TextUtils.isEmpty(info.senderName) && !TextUtils.isEmpty(message)) {
                message = String.format(context.getString(R.string.session_room_who_say), info.senderName, message);
            }
        }
        lastMessageText.setText(message);
    }

    private void bindAvatar(Context context, String participant, String name, String avatarUrl) {
        Bitmap placeholder;
        if (participant.equals("verfication_message")) {
            placeholder = DefaultImages.getNoticeBitmap(context);
        } else if (participant.equals("system_message")) {
            placeholder = DefaultImages.getAnnounceBitmap(context);
        } else if (participant.contains("conference")) {
            placeholder = DefaultImages.getRoomBitmap(context);
        } else if (participant.contains("@jeapp")) {
            placeholder = DefaultImages.getDefaultAppBitmap(context);
        } else {
            placeholder = AvatarUtils.getAvatarBitmap(context, participant, name);
        }
        GlideImageLoader.loadCircleBitmap(context, avatarView, placeholder, avatarUrl);
    }
}
