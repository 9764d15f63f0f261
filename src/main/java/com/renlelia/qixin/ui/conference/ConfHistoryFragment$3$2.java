package com.renlelia.qixin.ui.conference;

import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.renlelia.xyjt.R;

class ConfHistoryFragment$3$2
  implements View.OnClickListener
{
	ConfHistoryFragment$3$2(ConfHistoryFragment$3 param2)
{
	  this.outer= param2;
	 
}

  /**
   * If finishConference returns false, a short toast is shown and the screen stays open. If it
   * returns true, the activity closes. A RemoteException leads to neither.
   */
  public void onClick(View paramAnonymousView)
  {
     try
     {
       if (!outer.fragment.activity.getConferenceManager().finishConference(outer.fragment.conference.getConfSerial()))
         {
       Toast.makeText(this.outer.fragment.activity, outer.fragment.resources.getString(R.string.conf_cancel_appoint_fail), 0).show();
       }
      else
      outer.fragment.getActivity().finish();
       
     }
     catch (RemoteException localRemoteException)
     {
       localRemoteException.printStackTrace();
     }
   }
   final ConfHistoryFragment$3 outer;
	
}
