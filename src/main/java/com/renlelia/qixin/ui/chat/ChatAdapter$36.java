/*
 * Forwards a tap on one view of a file message row to the holder's errorIcon, so both views run
 * whatever click handler errorIcon has.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.utils.VersionUtils;

class ChatAdapter$36 implements View.OnClickListener {
    final ChatAdapter adapter;
    final FileMessageViewHolder holder;

    ChatAdapter$36(ChatAdapter adapter, FileMessageViewHolder fileMessageViewHolder) {
        this.adapter = adapter;
        this.holder = fileMessageViewHolder;
    }

    @Override
    public void onClick(View v) {
        // callOnClick is not available on every platform version
        if (VersionUtils.supportsCallOnClick()) {
            // callOnClick invokes only the attached listener, while performClick also plays the
            // click sound and sends the accessibility event.
            this.holder.errorIcon.callOnClick();
        } else {
            this.holder.errorIcon.performClick();
        }
    }
}
