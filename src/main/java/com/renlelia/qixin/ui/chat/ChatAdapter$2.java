/*
 * Click handler for an image message. It opens ImagePagerBrowserActivity for the image, or shows
 * an image_not_exists toast. The browser gets the peer JID, the message bid as image_id, the
 * download token from PreferenceStore and the server address pairs from JeApplication.
 */
package com.renlelia.qixin.ui.chat;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.ImagePagerBrowserActivity;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.io.File;
import java.util.ArrayList;

class ChatAdapter$2
  implements View.OnClickListener
{
  final ChatAdapter adapter;

  ChatAdapter$2(ChatAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view)
  {
    NonTextMessage message = (NonTextMessage)view.getTag();
    String path = message.getFilepath();
    // A direction-codeTwo message is rejected unless its status is 2, even if its file exists; the
    // file is checked only after that test passes.
    if ((message.getDirection() == AppConstants.codeTwo) && (message.getStatus() != 2))
    {
      CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.image_not_exists), Toast.LENGTH_SHORT).show();
    }
    else if (!new File(path).exists())
    {
      CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.image_not_exists), Toast.LENGTH_SHORT).show();
    }
    else
    {
      Intent intent = new Intent(this.adapter.context, ImagePagerBrowserActivity.class);
      intent.putExtra("participant", this.adapter.peerJid);
      intent.putExtra("image_id", message.getBid());
      intent.putExtra("token", PreferenceStore.getDownloadToken(this.adapter.context));
      // getAddrPairList's result is cast to a raw ArrayList, so at runtime it must be an ArrayList
      // or this throws ClassCastException.
      intent.putCharSequenceArrayListExtra("addr_pair", (ArrayList)JeApplication.serverAddr.getAddrPairList());
      this.adapter.context.startActivity(intent);
    }
  }
}
