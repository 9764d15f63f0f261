/*
 * Handles the item picked in the long-press menu that ChatAdapter$28 opens for an offline-file
 * message, taking the message, adapter and list position from that parent. Item 0 deletes the
 * message. Item 1 does one of three things: for a file in status 5, 6 or 9 it asks the adapter
 * listener to remove the transfer and report progress; for a local file that exists it passes the
 * file on; otherwise it shows a not-found toast.
 */
package com.renlelia.qixin.ui.chat;

import android.widget.Toast;

import com.renlelia.qixin.ui.dialog.PairListener;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

import java.io.File;

class ChatAdapter$28$1 implements PairListener {
    final ChatAdapter$28 parent;
    /**
     * Local path read from the long-pressed view's tag. Only its existence is checked here; every
     * other value comes from the parent's OfflineFile.
     */
    final File file;

    ChatAdapter$28$1(ChatAdapter$28 parent, File file) {
        this.parent = parent;
        this.file = file;
    }

    @Override
    public void onPairChanged(int itemId, int pairId) {
        switch (itemId) {
            case 0:
                this.parent.adapter.deleteMessage(this.parent.file.getBid(), this.parent.file.getPeer(), this.parent.position);
                return;
            case 1:
                // This is the same status set the parent tests when choosing its menu, so the two
                // checks must change together.
                if (this.parent.file.getStatus() == 6 || this.parent.file.getStatus() == 5 || this.parent.file.getStatus() == 9) {
                    this.parent.adapter.listener.onTransferRemove(this.parent.file.getBid());
                    // Removal is requested first. A peer containing "@jeconference" passes 2 and
                    // any other peer passes 1.
                    this.parent.adapter.listener.notifyOfflineFileProgress(this.parent.file, this.parent.file.getPeer().contains("@jeconference") ? 2 : 1);
                    return;
                } else if (this.file.exists()) {
                    this.parent.adapter.listener.notifyParcelable(this.parent.file, 5);
                    return;
                } else {
                    CustomToast.makeCustomText(this.parent.adapter.context, this.parent.adapter.context.getResources().getString(R.string.offline_file_not_find), Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }
}
