/*
 * Button callback for a dialog about an offline-file message. Positive dismisses the dialog and
 * re-reads the file's stored status through OfflineFileDao by file id. Only when that status is 1
 * or 4 does it pass the message's bid to the listener's onStringEvent. Negative only dismisses.
 */
package com.renlelia.qixin.ui.chat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.OfflineFile;

class ChatAdapter$12 extends MaterialDialog.ButtonCallback
{
  final ChatAdapter adapter;
  final BaseMessage message;

  ChatAdapter$12(ChatAdapter adapter, BaseMessage message)
  {
    this.adapter = adapter;
    this.message = message;
  }

  @Override
  public void onPositive(MaterialDialog dialog)
  {
    dialog.dismiss();
    // The message must be an OfflineFile, and the lookup must return a row, because getStatus is
    // called on the result directly.
    int status = OfflineFileDao.getInstance(this.adapter.context).getFileByFileId(((OfflineFile)this.message).getFileId()).getStatus();
    if ((status == 1) || (status == 4))
      this.adapter.listener.onStringEvent(this.message.getBid());
  }

  @Override
  public void onNegative(MaterialDialog dialog)
  {
    dialog.dismiss();
  }
}
