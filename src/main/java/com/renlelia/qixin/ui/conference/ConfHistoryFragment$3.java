package com.renlelia.qixin.ui.conference;

import android.view.View;

import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

class ConfHistoryFragment$3
  implements View.OnClickListener
{
  ConfHistoryFragment$3( ConfHistoryFragment paramConfHistoryFragment)
  {
this.fragment= paramConfHistoryFragment;
  }

 
  /**
   * Asks before cancelling the appointment. The dialog is stored on the fragment so its "no"
   * handler can dismiss it.
   */
  public void onClick(View paramAnonymousView)
  {
     fragment.cancelDialog = CommonDialogs.showCustomDialog(this.fragment.activity, null,
    		 this.fragment.activity.getResources().getString(R.string.conf_appoint_cancel),
    		 fragment.activity.getResources().getString(R.string.no),this.fragment.activity.getResources().getString(R.string.yes), 
      new ConfHistoryFragment$3$1(this),
       new ConfHistoryFragment$3$2(this)
     );
    fragment. cancelDialog.show();
  }
  
    final ConfHistoryFragment fragment;
}
