/*
 * Long-press handler for a general message row. It always shows menuDelete and attaches
 * ChatAdapter$44$1 to handle the choice.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$44 implements View.OnLongClickListener {
    final ChatAdapter adapter;
    final BaseMessage message;
    final int position;

    ChatAdapter$44(ChatAdapter adapter, BaseMessage baseMessage, int position) {
        this.adapter = adapter;
        this.message = baseMessage;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        ContextMenuDialog dialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuDelete, 1);
        dialog.setListener(new ChatAdapter$44$1(this));
        dialog.show();
        // Returning false, unlike the file handlers, leaves the long press unconsumed, so the view
        // may still perform its normal click when the finger lifts.
        return false;
    }
}
