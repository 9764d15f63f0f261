/*
 * Starts a file download on click unless the file is gone. A captured file whose status string is
 * "dead" gets a toast with its name formatted into offline_file_not_exist. The holder then shows
 * file_no_exit in senderText and hides contentText. Otherwise the view's OfflineFile tag goes to
 * checkFileDownload.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

class ChatAdapter$26
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final OfflineFile file;
  final FileMessageViewHolder holder;

  ChatAdapter$26(ChatAdapter adapter, OfflineFile file, FileMessageViewHolder holder)
  {
    this.adapter = adapter;
    this.file = file;
    this.holder = holder;
  }

  @Override
  public void onClick(View view)
  {
    // Only the exact string "dead" blocks the download; a null status goes on to
    // checkFileDownload.
    if ("dead".equals(this.file.getFilestatus()))
    {
      String str = String.format(this.adapter.context.getString(R.string.offline_file_not_exist), new Object[] { this.file.getFilename() });
      CustomToast.makeCustomText(this.adapter.context, str, Toast.LENGTH_SHORT).show();
      this.holder.senderText.setVisibility(View.VISIBLE);
      this.holder.contentText.setVisibility(View.GONE);
      this.holder.senderText.setText(R.string.file_no_exit);
      return;
    }
    OfflineFile tag = (OfflineFile)view.getTag();
    this.adapter.checkFileDownload(tag);
  }
}
