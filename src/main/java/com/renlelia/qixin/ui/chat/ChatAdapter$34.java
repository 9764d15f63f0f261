/*
 * Tap handler that opens MyNameCardActivity through ChatHelper.startProfileActivity, passing the
 * adapter's context, sessionId and coreService; the tapped view is not used.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.utils.ChatHelper;

class ChatAdapter$34 implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatAdapter$34(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ChatHelper.startProfileActivity(this.adapter.context, MyNameCardActivity.class, this.adapter.sessionId, this.adapter.coreService);
    }
}
