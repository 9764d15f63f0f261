/*
 * Click handler that asks to cancel a file transfer. The view's OfflineFile tag goes into a
 * MessageConfirmDialog titled with the tip string and keyed "cancel_transfer". A
 * MessageActionListener bound to the adapter answers it.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.xyjt.R;

class ChatAdapter$16
  implements View.OnClickListener
{
  final ChatAdapter adapter;

  ChatAdapter$16(ChatAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view)
  {
    // The tag must be an OfflineFile, or this cast throws ClassCastException.
    OfflineFile file = (OfflineFile)view.getTag();
    MessageConfirmDialog dialog = new MessageConfirmDialog(this.adapter.context, file);
    String title = this.adapter.context.getResources().getString(R.string.tip);
    String content = this.adapter.context.getResources().getString(R.string.cancelTransfer);
    dialog.setTitle(title);
    dialog.setContent(content);
    dialog.setMessageKey("cancel_transfer");
    dialog.setListener(new MessageActionListener(this.adapter));
    dialog.show();
  }
}
