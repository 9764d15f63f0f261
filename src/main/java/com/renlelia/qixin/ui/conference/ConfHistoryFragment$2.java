package com.renlelia.qixin.ui.conference;

import android.os.RemoteException;
import android.view.View;

import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.xyjt.R;

/**
 * Join action for a running, scheduled conference.
 */
class ConfHistoryFragment$2
  implements View.OnClickListener
{
  ConfHistoryFragment$2( ConfHistoryFragment paramConfHistoryFragment)
  {
    this.fragment = paramConfHistoryFragment;
  
  }


  public void onClick(View arg0)
  {
 

     try
     {
      // a call is still running: ask before hanging it up
      if ( ( (this.fragment.coreService.getSipPhoneManager() != null) && (this.fragment.coreService.getSipPhoneManager().getCurrentCall() != null)))
      {
         // The call id is read now and handed to the "yes" handler.
         int currentCall = this.fragment.coreService.getSipPhoneManager().getCurrentCall().getCid();
         fragment.hangupDialog = CommonDialogs.showCustomDialog(this.fragment.activity, 
           "", this.fragment.activity.getResources().getString(R.string.conf_change_tips),
           this.fragment.activity.getResources().getString(R.string.no),this.fragment.activity.getResources().getString(R.string.yes), 
           new ConfHistoryFragment$2$1(this), 
           new ConfHistoryFragment$2$2(this, currentCall));
        fragment. hangupDialog.show();
      }
      else
      {
        // With no call in progress, the control view opens straight away.
        this.fragment.activity.showControlView();
      }
     }
     catch (RemoteException localRemoteException)
    {
       localRemoteException.printStackTrace();
    
     }
   }
   final ConfHistoryFragment fragment;
}
