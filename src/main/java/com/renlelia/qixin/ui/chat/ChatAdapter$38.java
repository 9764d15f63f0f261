/*
 * Does the same forwarding as ChatAdapter$36: a tap is redirected to the holder's errorIcon, using
 * callOnClick where VersionUtils reports support and performClick otherwise.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.utils.VersionUtils;

class ChatAdapter$38 implements View.OnClickListener {
    final ChatAdapter adapter;
    final FileMessageViewHolder holder;

    ChatAdapter$38(ChatAdapter adapter, FileMessageViewHolder fileMessageViewHolder) {
        this.adapter = adapter;
        this.holder = fileMessageViewHolder;
    }

    @Override
    public void onClick(View v) {
        if (VersionUtils.supportsCallOnClick()) {
            this.holder.errorIcon.callOnClick();
        } else {
            this.holder.errorIcon.performClick();
        }
    }
}
