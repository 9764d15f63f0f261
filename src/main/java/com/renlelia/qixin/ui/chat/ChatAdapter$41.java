/*
 * Forwards a tap to the holder's rightContainer so its click handler runs as if rightContainer
 * itself were tapped, using callOnClick where VersionUtils reports support and performClick
 * otherwise.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.utils.VersionUtils;

class ChatAdapter$41 implements View.OnClickListener {
    final ChatAdapter adapter;
    final FileMessageViewHolder holder;

    ChatAdapter$41(ChatAdapter adapter, FileMessageViewHolder fileMessageViewHolder) {
        this.adapter = adapter;
        this.holder = fileMessageViewHolder;
    }

    @Override
    public void onClick(View v) {
        if (VersionUtils.supportsCallOnClick()) {
            this.holder.rightContainer.callOnClick();
        } else {
            this.holder.rightContainer.performClick();
        }
    }
}
