/*
 * Long-press handler for a chat row. When the adapter's peer JID contains "@jeconference", it
 * looks up the captured participant's nickname and inserts "@nickname " into the chat activity's
 * input.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;

import com.renlelia.qixin.providers.VcardHelper;

class ChatAdapter$1
  implements View.OnLongClickListener
{
  final ChatAdapter adapter;
  final String participant;

  ChatAdapter$1(ChatAdapter adapter, String participant)
  {
    this.adapter = adapter;
    this.participant = participant;
  }

  @Override
  public boolean onLongClick(View view)
  {
    if (this.adapter.peerJid.contains("@jeconference"))
    {
      String nickName = VcardHelper.getInstance(this.adapter.context).getNickName(this.participant);
      ((ChatActivity)this.adapter.context).appendText("@" + nickName + " ");
    }
    // Returns true even when nothing was inserted, so the long press is always consumed.
    return true;
  }
}
