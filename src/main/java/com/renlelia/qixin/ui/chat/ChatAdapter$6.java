/*
 * Click handler for an image message. With status 2 it opens ImagePagerBrowserActivity for the
 * current conversation, passing the image id, a download token and the server address pairs; with
 * any other status it shows an image_not_exists toast.
 */
package com.renlelia.qixin.ui.chat;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.ui.ImagePagerBrowserActivity;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.util.ArrayList;

class ChatAdapter$6
  implements View.OnClickListener
{
  final ChatAdapter adapter;

  ChatAdapter$6(ChatAdapter paramChatAdapter)
  {
    adapter = paramChatAdapter;
  }

  @Override
  public void onClick(View paramView)
  {
    NonTextMessage localNonTextMessage = (NonTextMessage)paramView.getTag();
    localNonTextMessage.getFilepath();
    // Any status other than 2 stops here without opening the browser.
    if (localNonTextMessage.getStatus() != 2)
    {
      CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.image_not_exists), Toast.LENGTH_SHORT).show();
      return;
    }
    Intent localIntent = new Intent(this.adapter.context, ImagePagerBrowserActivity.class);
    localIntent.putExtra("participant", this.adapter.peerJid);
    localIntent.putExtra("image_id", localNonTextMessage.getBid());
    localIntent.putExtra("token", PreferenceStore.getDownloadToken(this.adapter.context));
    // getAddrPairList must return an ArrayList at run time, because the raw cast throws
    // ClassCastException for any other List.
    localIntent.putCharSequenceArrayListExtra("addr_pair", (ArrayList)JeApplication.serverAddr.getAddrPairList());
    this.adapter.context.startActivity(localIntent);
  }
}
