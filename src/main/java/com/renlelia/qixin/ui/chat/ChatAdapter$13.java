/*
 * Click handler that only shows a short toast with the record_file_not_exists text; it reads no
 * tag and changes no state.
 */
package com.renlelia.qixin.ui.chat;

import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

class ChatAdapter$13
  implements View.OnClickListener
{
  final ChatAdapter adapter;

  ChatAdapter$13(ChatAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view)
  {
    CustomToast.makeCustomText(this.adapter.context, this.adapter.context.getResources().getString(R.string.record_file_not_exists), Toast.LENGTH_SHORT).show();
  }
}
