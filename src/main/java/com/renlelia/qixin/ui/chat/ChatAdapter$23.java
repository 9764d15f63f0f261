/*
 * Opens a profile screen on click. Peers containing "@jepublic" open CustomerServiceVcardActivity
 * when the bare peer address contains customerservice@jepublic and that account is stored in
 * PublicAccountDao; otherwise they open PublicAccountVcardActivity. Other peers open a card for a
 * chosen target JID. That is MyNameCardActivity when the target's bare address equals the
 * adapter's sessionId, and OfficeVcardActivity otherwise.
 */
package com.renlelia.qixin.ui.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.ui.CustomerServiceVcardActivity;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.PublicAccountVcardActivity;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;

import org.jivesoftware.smack.util.StringUtils;

class ChatAdapter$23
  implements View.OnClickListener
{
  final ChatAdapter adapter;
  final String jid;
  final String nickname;

  ChatAdapter$23(ChatAdapter adapter, String jid, String nickname)
  {
    this.adapter = adapter;
    this.jid = jid;
    this.nickname = nickname;
  }

  @Override
  public void onClick(View view)
  {
    // visitor and app sessions have no profile to show
    if (!this.adapter.peerJid.contains("@jevisitor") && !this.adapter.peerJid.contains("@jeapp"))
    {
      if (this.adapter.peerJid.contains("@jepublic"))
      {
        // Both tests must pass; a customer-service peer that is not stored in PublicAccountDao
        // falls back to PublicAccountVcardActivity.
        if ((StringUtils.parseBareAddress(this.adapter.peerJid).contains("customerservice@jepublic"))
            && (PublicAccountDao.getInstance(this.adapter.context).hasJid("customerservice@jepublic")))
        {
          Intent intent = new Intent(this.adapter.context, CustomerServiceVcardActivity.class);
          intent.putExtra("jid", StringUtils.parseBareAddress(this.adapter.peerJid));
          String url = ConfigUtils.getConfigValue(this.adapter.context, "client.customerService.vcard.url");
          // A null or empty config value is sent as "", so the url extra is never null.
          intent.putExtra("url", TextUtils.isEmpty(url) ? "" : url);
          this.adapter.context.startActivity(intent);
        }
        else
        {
          ChatHelper.startProfileActivity(this.adapter.context, PublicAccountVcardActivity.class, this.adapter.peerJid, this.adapter.coreService);
        }
      }
      else
      {
        String target;
        // The target is picked in this order: the captured jid if it is non-empty; else the peer
        // itself, unless the peer contains "@jeconference"; else the JID found for the captured
        // nickname; else nothing.
        if (!TextUtils.isEmpty(this.jid))
          target = this.jid;
        else if (!this.adapter.peerJid.contains("@jeconference"))
          target = this.adapter.peerJid;
        else if (!TextUtils.isEmpty(this.nickname))
          target = VcardHelper.getInstance(this.adapter.context).getJidByNickname(this.nickname);
        else
          target = null;
        // In an "@jeconference" session with no jid or nickname, or when the nickname lookup
        // returns null, the click does nothing.
        if (target != null)
        {
          // The check compares bare addresses, so a target "a@b/res" opens MyNameCardActivity when
          // sessionId is "a@b".
          ChatHelper.startProfileActivity(this.adapter.context,
              StringUtils.parseBareAddress(target).equals(this.adapter.sessionId) ? MyNameCardActivity.class
              : OfficeVcardActivity.class, target, this.adapter.coreService);
        }
      }
    }
  }
}
