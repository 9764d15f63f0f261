/*
 * Menu callback for a contact entry of the form prefix:number. Item 0 places an in-app call
 * through InCallActivity after network, self-call and length checks, while item 1 hands the number
 * straight to PhoneUtils.makeCall with none of those checks.
 */
package com.renlelia.qixin.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.ui.dialog.PairListener;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

class ChatAdapter$53
  implements PairListener
{
  final ChatAdapter adapter;
  final String contactEntry;

  ChatAdapter$53(ChatAdapter paramChatAdapter, String paramString)
  {
    adapter = paramChatAdapter;
    contactEntry = paramString;
  }

  @Override
  public void onPairChanged(int paramInt1, int paramInt2)
  {
    switch (paramInt1)
    {
    case 0:
    {
      if (!PhoneUtils.isNetworkConnected(this.adapter.context))
      {
        CommonDialogs.showNetworkDialog(this.adapter.context);
        break;
      }
      Context localContext = this.adapter.context;
      String sipAccount = PreferenceStore.getSipAccount(this.adapter.context);
      String ownAccount = PhoneUtils.removeOwnPrefix(localContext, sipAccount);
      // The number is the second ':'-separated field, so "sip:1001" yields "1001", and an entry
      // with no colon throws ArrayIndexOutOfBoundsException.
      String number = this.contactEntry.split(":")[1];
      // The comparison is against the SIP account after removeOwnPrefix has processed it, not
      // against the raw stored account.
      if (ownAccount.equals(number))
      {
        CustomToast.makeCustomTextRes(this.adapter.context, R.string.not_support_call_myself, Toast.LENGTH_SHORT).show();
        break;
      }
      number = this.contactEntry.split(":")[1];
      // Numbers of up to 24 characters are allowed, while a 25-character number shows
      // number_exceed_length and no call starts.
      if (number.length() > 24)
      {
        CustomToast.makeCustomTextRes(this.adapter.context, R.string.number_exceed_length, Toast.LENGTH_SHORT).show();
        break;
      }
      number = this.contactEntry.split(":")[1];
      // InCallActivity receives the number with empty name and participant extras and is told to
      // always add the call prefix.
      Intent localIntent = new Intent(this.adapter.context, InCallActivity.class);
      localIntent.setAction("make_call_action");
      localIntent.putExtra("makecall", number);
      localIntent.putExtra("always_add_callprefix", true);
      localIntent.putExtra("name", "");
      localIntent.putExtra("participant", "");
      this.adapter.context.startActivity(localIntent);
      break;
    }
    case 1:
      PhoneUtils.makeCall(this.adapter.context, this.contactEntry.split(":")[1]);
      break;
    default:
      break;
    }
  }
}
