/*
 * Opens the local copy of a file message on click. The view's tag holds the path: an existing file
 * goes to FileOpener, and a missing one gets an offline_file_not_find toast. For direction codeTwo
 * or codeZero, a missing file also turns contentText into a download_again link wired to
 * ChatAdapter$18$1, and speedText is hidden.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

import java.io.File;

class ChatAdapter$18
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final OfflineFile file;
  final FileMessageViewHolder holder;

  ChatAdapter$18(ChatAdapter adapter, OfflineFile file, FileMessageViewHolder holder)
  {
    this.adapter = adapter;
    this.file = file;
    this.holder = holder;
  }

  @Override
  public void onClick(View view)
  {
    // Here the tag must be a String path, unlike the OfflineFile tag that ChatAdapter$18$1 reads
    // from contentText.
    String str = (String)view.getTag();
    File localFile = new File(str);
    if (!localFile.exists())
    {
      if ((this.file.getDirection() == AppConstants.codeTwo) || (this.file.getDirection() == AppConstants.codeZero))
      {
        CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.offline_file_not_find), Toast.LENGTH_SHORT).show();
        this.holder.contentText.setVisibility(View.VISIBLE);
        this.holder.speedText.setVisibility(View.GONE);
        this.holder.contentText.setText(R.string.download_again);
        this.holder.contentText.setOnClickListener(new ChatAdapter$18$1(this));
        return;
      }
      // Other directions only get the toast; the holder's views are left as they were.
      CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.offline_file_not_find), Toast.LENGTH_SHORT).show();
      return;
    }
    FileOpener.openFile(this.adapter.context, localFile);
  }
}
