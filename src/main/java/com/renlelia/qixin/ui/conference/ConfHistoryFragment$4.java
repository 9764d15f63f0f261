package com.renlelia.qixin.ui.conference;

import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

class ConfHistoryFragment$4
  implements View.OnClickListener
{
  ConfHistoryFragment$4( ConfHistoryFragment paramConfHistoryFragment)
  {
    this.fragment = paramConfHistoryFragment;
  }

  /**
   * The analytics event is recorded on every tap, even when the restart is blocked. An active call
   * or ConferenceManager.isBackFromConf shows a tip and stops here.
   */
  public void onClick(View paramAnonymousView)
  {
    
	
	  MobclickAgent.onEvent(fragment.activity, "rebegin_conf");
	  try
	  {
	    if (( fragment.coreService.getSipPhoneManager().isCalling()) || (ConferenceManager.isBackFromConf))
	    {
          Toast.makeText(fragment.activity, fragment.activity.getResources().getString(R.string.conf_running_tips), 0).show();
	      return;
	    }
	  }
	  catch (RemoteException localRemoteException)
	  {
	    localRemoteException.printStackTrace();

	  }
	  // This is also reached when the isCalling check throws.
	  fragment.activity.showConfirmView();
  
  }
  
     final ConfHistoryFragment fragment;
}
