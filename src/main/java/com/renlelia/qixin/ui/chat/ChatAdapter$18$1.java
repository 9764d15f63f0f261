/*
 * Handler for the "download again" link that ChatAdapter$18 sets up. A file whose status string is
 * "dead" gets a toast with its name, and senderText shows file_no_exit while contentText is
 * hidden. Any other status passes the clicked view's OfflineFile tag to checkFileDownload.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

class ChatAdapter$18$1
  implements View.OnClickListener
{
  final ChatAdapter$18 outer;

  ChatAdapter$18$1(ChatAdapter$18 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(View view)
  {
    // The "dead" check reads the outer listener's captured file, not the clicked view's tag.
    if ("dead".equals(this.outer.file.getFilestatus()))
    {
      String str = String.format(this.outer.adapter.context.getString(R.string.offline_file_not_exist), new Object[] { this.outer.file.getFilename() });
      CustomToast.makeCustomText(this.outer.adapter.context, str, Toast.LENGTH_SHORT).show();
      this.outer.holder.senderText.setVisibility(View.VISIBLE);
      this.outer.holder.contentText.setVisibility(View.GONE);
      this.outer.holder.senderText.setText(R.string.file_no_exit);
      return;
    }
    OfflineFile file = (OfflineFile)view.getTag();
    this.outer.adapter.checkFileDownload(file);
  }
}
