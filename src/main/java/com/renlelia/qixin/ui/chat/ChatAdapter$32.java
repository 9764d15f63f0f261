/*
 * Tap handler that asks the user to confirm cancelling a file transfer. It takes the OfflineFile
 * from the view's tag and shows a MessageConfirmDialog with the tip title, the cancelTransfer text
 * and the "cancel_transfer" key.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$32 implements View.OnClickListener {
    final ChatAdapter adapter;

    ChatAdapter$32(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The cast throws ClassCastException unless the tapped view's tag holds an OfflineFile.
        OfflineFile offlineFile = (OfflineFile) v.getTag();
        MessageConfirmDialog dialog = new MessageConfirmDialog(this.adapter.context, offlineFile);
        String title = this.adapter.context.getResources().getString(R.string.tip);
        String content = this.adapter.context.getResources().getString(R.string.cancelTransfer);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setMessageKey("cancel_transfer");
        dialog.setListener(new MessageActionListener(this.adapter));
        dialog.show();
    }
}
