/*
 * Acts on ChatAdapter$44's delete menu. Item 0 deletes the message using its bid, participant and
 * the captured list position; any other item is ignored.
 */
package com.renlelia.qixin.ui.chat;

import com.renlelia.qixin.ui.dialog.PairListener;

class ChatAdapter$44$1 implements PairListener {
    final ChatAdapter$44 parent;

    ChatAdapter$44$1(ChatAdapter$44 parent) {
        this.parent = parent;
    }

    @Override
    public void onPairChanged(int itemId, int pairId) {
        switch (itemId) {
            case 0:
                // This uses getParticipant on a BaseMessage, where the file menus call getPeer on
                // an OfflineFile.
                this.parent.adapter.deleteMessage(this.parent.message.getBid(), this.parent.message.getParticipant(), this.parent.position);
                return;
            default:
                return;
        }
    }
}
