/*
 * Menu callback for ChatAdapter$56's text-message menu. Item 0 copies the body to the clipboard
 * with a confirmation toast, item 1 deletes the message at the listener's position, and item 2
 * forwards it through notifyParcelable with type 1.
 */
package com.renlelia.qixin.ui.chat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.widget.Toast;

import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.ui.dialog.PairListener;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;

class ChatAdapter$56$1
  implements PairListener
{
  final ChatAdapter$56 longClickListener;

  ChatAdapter$56$1(ChatAdapter$56 param56)
  {
    longClickListener = param56;
  }

  @Override
  @SuppressLint({"NewApi"})
  public void onPairChanged(int paramInt1, int paramInt2)
  {
    switch (paramInt1)
    {
    case 0:
      // Copy happens only when VersionUtils.isHoneycombOrLater() is true; otherwise item 0 does nothing and
      // shows no toast.
      if (VersionUtils.isHoneycombOrLater())
        try
        {
          // If the clipboard service comes back null, setPrimaryClip throws, the catch prints the
          // trace, and no toast appears.
          ClipboardManager localClipboardManager = (ClipboardManager)this.longClickListener.adapter.context.getSystemService("clipboard");
          // The clip label is null, so the clip carries only the body text.
          ClipData localClipData = ClipData.newPlainText(null, ((TextMessage)this.longClickListener.message).getBody());
          localClipboardManager.setPrimaryClip(localClipData);
          CustomToast.makeCustomTextRes(this.longClickListener.adapter.context, R.string.copy_in_clipBroad, Toast.LENGTH_SHORT).show();
        }
        catch (NullPointerException localNullPointerException)
        {
          localNullPointerException.printStackTrace();
        }
      break;
    case 1:
      this.longClickListener.adapter.deleteMessage(((TextMessage)this.longClickListener.message).getBid(), ((TextMessage)this.longClickListener.message).getParticipant(), this.longClickListener.position);
      break;
    case 2:
      // Index 2 forwards with type 1 whichever of the two menus ChatAdapter$56 showed.
      this.longClickListener.adapter.listener.notifyParcelable((TextMessage)this.longClickListener.message, 1);
      break;
    default:
      break;
    }
  }
}
