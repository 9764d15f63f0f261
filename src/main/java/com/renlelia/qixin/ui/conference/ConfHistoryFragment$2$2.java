package com.renlelia.qixin.ui.conference;

import android.os.RemoteException;
import android.view.View;

import com.renlelia.qixin.service.JeLog;

class ConfHistoryFragment$2$2
  implements View.OnClickListener
{
  /**
   * callId is captured when the dialog opens, so "yes" hangs up that call even if the current call
   * has changed since.
   */
  ConfHistoryFragment$2$2(ConfHistoryFragment$2 param2, int paramInt)
  {
	  this.outer=param2;
    this.callId = paramInt;
	  
  }

   public void onClick(View arg0)
  {
 

     try
     {
      JeLog.d(ConfHistoryFragment.TAG, "------hangup curretn call currentCall: "+this.callId);
         outer.fragment.coreService.getSipPhoneManager().hangupCall(this.callId);
         
       // This is skipped when the hangup throws.
       outer.fragment.activity.showControlView();
     }
     catch (RemoteException localRemoteException)
    {
       localRemoteException.printStackTrace();
    
     }

   }
    final ConfHistoryFragment$2 outer;
		final int callId;
}
