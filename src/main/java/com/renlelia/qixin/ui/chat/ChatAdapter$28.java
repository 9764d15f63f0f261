/*
 * Long-press handler for an offline-file message row. It chooses a context menu from the file's
 * transfer status and direction, then attaches ChatAdapter$28$1 to act on the chosen item.
 * Statuses 5, 6 and 9 get menuDelete when receiving and menuFileDeleteResend otherwise; every
 * other status gets menuFileDeleteForward.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

import java.io.File;

class ChatAdapter$28 implements View.OnLongClickListener {
    final ChatAdapter adapter;
    final OfflineFile file;
    final int position;

    ChatAdapter$28(ChatAdapter adapter, OfflineFile offlineFile, int position) {
        this.adapter = adapter;
        this.file = offlineFile;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // The view's tag must be a String path. Any other tag throws ClassCastException here,
        // before a menu appears.
        File file = new File((String) v.getTag());
        ContextMenuDialog dialog;
        if (this.file.getStatus() == 6 || this.file.getStatus() == 5 || this.file.getStatus() == 9) {
            if (this.file.getDirection() == AppConstants.DIRECTION_RECEIVE) {
                dialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuDelete, 1);
            } else {
                dialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuFileDeleteResend, 1);
            }
        } else {
            dialog = new ContextMenuDialog(this.adapter.context, this.adapter.context.getResources().getString(R.string.contexual_menu), this.adapter.menuFileDeleteForward, 1);
        }
        dialog.setListener(new ChatAdapter$28$1(this, file));
        dialog.show();
        // Returning true consumes the long press, so the view does not also fire its ordinary
        // click when the finger lifts.
        return true;
    }
}
