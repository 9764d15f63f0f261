/*
 * Long-press handler for an offline-file message. It shows menuFileDeleteForward when the status
 * is 4 and menuDelete for any other status, then lets ChatAdapter$43$1 act on the chosen item.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$43 implements View.OnLongClickListener {
    final ChatAdapter adapter;
    final OfflineFile file;
    final int position;

    ChatAdapter$43(ChatAdapter adapter, OfflineFile offlineFile, int position) {
        this.adapter = adapter;
        this.file = offlineFile;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        ContextMenuDialog dialog;
        // Only status 4 gets the larger menu; every other status, including 5, 6 and 9, falls to
        // menuDelete.
        if (this.file.getStatus() == 4) {
            dialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuFileDeleteForward, 1);
        } else {
            dialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuDelete, 1);
        }
        dialog.setListener(new ChatAdapter$43$1(this));
        dialog.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
