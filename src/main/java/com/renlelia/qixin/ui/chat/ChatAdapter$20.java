/*
 * Offers to resume a file transfer on click. When the captured file's direction is codeTwo or
 * codeZero, a receive dialog with accept and cancel buttons appears, keyed "resume_recv_file". Any
 * other direction gets a send dialog with the default buttons. Both dialogs carry the view's
 * OfflineFile tag and report to a MessageActionListener on the adapter.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

class ChatAdapter$20
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final OfflineFile file;

  ChatAdapter$20(ChatAdapter adapter, OfflineFile file)
  {
    this.adapter = adapter;
    this.file = file;
  }

  @Override
  public void onClick(View view)
  {
    // The direction comes from the captured file, but the dialog gets this tag; the two are
    // separate references.
    OfflineFile tag = (OfflineFile)view.getTag();
    if ((this.file.getDirection() == AppConstants.codeTwo) || (this.file.getDirection() == AppConstants.codeZero))
    {
      MessageConfirmDialog recvDialog = new MessageConfirmDialog(this.adapter.context, tag);
      String title = this.adapter.context.getResources().getString(R.string.tip);
      String content = this.adapter.context.getResources().getString(R.string.resume_file_recv);
      recvDialog.setTitle(title);
      recvDialog.setContent(content);
      recvDialog.setPositiveText(this.adapter.context.getResources().getString(R.string.accept));
      recvDialog.setNegativeText(this.adapter.context.getResources().getString(R.string.cancel));
      recvDialog.setMessageKey("resume_recv_file");
      recvDialog.setListener(new MessageActionListener(this.adapter));
      recvDialog.show();
      return;
    }
    MessageConfirmDialog sendDialog = new MessageConfirmDialog(this.adapter.context, tag);
    String title = this.adapter.context.getResources().getString(R.string.tip);
    String content = this.adapter.context.getResources().getString(R.string.resume_file_send);
    sendDialog.setTitle(title);
    sendDialog.setContent(content);
    // A peer containing "@jeconference", e.g. "x@jeconference", gives "resume_send_shared"; any
    // other peer gives "resume_send_file".
    sendDialog.setMessageKey(tag.getPeer().contains("@jeconference") ? "resume_send_shared" : "resume_send_file");
    sendDialog.setListener(new MessageActionListener(this.adapter));
    sendDialog.show();
  }
}
