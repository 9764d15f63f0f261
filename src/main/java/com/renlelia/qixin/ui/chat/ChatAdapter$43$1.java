/*
 * Acts on the item picked in ChatAdapter$43's menu. Item 0 deletes the message by bid, peer and
 * captured list position; item 1 calls notifyParcelable with the file and 5; other items are
 * ignored.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.ui.dialog.PairListener;

class ChatAdapter$43$1 implements PairListener {
    final ChatAdapter$43 parent;

    ChatAdapter$43$1(ChatAdapter$43 parent) {
        this.parent = parent;
    }

    @Override
    public void onPairChanged(int itemId, int pairId) {
        switch (itemId) {
            case 0:
                this.parent.adapter.deleteMessage(this.parent.file.getBid(), this.parent.file.getPeer(), this.parent.position);
                return;
            case 1:
                // Unlike ChatAdapter$28$1, no status branch or file-existence check runs before
                // this call.
                this.parent.adapter.listener.notifyParcelable(this.parent.file, 5);
                return;
            default:
                return;
        }
    }
}
