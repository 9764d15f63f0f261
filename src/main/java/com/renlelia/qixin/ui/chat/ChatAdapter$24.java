/*
 * Offers to resume or resend a file on click. When the captured file's direction is codeTwo or
 * codeZero, it shows the receive-resume dialog keyed "resume_recv_file", with accept and cancel
 * buttons. Other directions get a dialog whose wording depends on whether the tagged file is
 * local. Every dialog reports to a MessageActionListener on the adapter.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

class ChatAdapter$24
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final OfflineFile file;

  ChatAdapter$24(ChatAdapter adapter, OfflineFile file)
  {
    this.adapter = adapter;
    this.file = file;
  }

  @Override
  public void onClick(View view)
  {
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
    MessageConfirmDialog resendDialog = new MessageConfirmDialog(this.adapter.context, tag);
    // A local file gets the resend_message title and content; a non-local file gets the
    // rerev_message pair. Converting getText to String drops any styling.
    String title = this.adapter.context.getResources().getText(tag.isLocal() ? R.string.resend_message : R.string.rerev_message)
        .toString();
    String content = this.adapter.context.getResources()
        .getText(tag.isLocal() ? R.string.resend_message_content : R.string.rerev_message_content)
        .toString();
    resendDialog.setTitle(title);
    resendDialog.setContent(content);
    // Peers containing "@jeconference" use key "resend_shared" and all others use
    // "resend_offline". The key is chosen the same way whether the file is local or not.
    resendDialog.setMessageKey(tag.getPeer().contains("@jeconference") ? "resend_shared" : "resend_offline");
    resendDialog.setListener(new MessageActionListener(this.adapter));
    resendDialog.show();
  }
}
