package com.renlelia.qixin.ui.conference;

import android.view.View;

class ConfHistoryFragment$2$1
  implements View.OnClickListener
{
  ConfHistoryFragment$2$1(ConfHistoryFragment$2 param2)
  {
	  this.outer=param2;

  }
	
  /**
   * "No" button: dismisses the hangup dialog only if it exists and is still showing.
   */
  public void onClick(View arg0)
  {
    if (  ((this.outer.fragment.hangupDialog != null ) && (  this.outer.fragment.hangupDialog.isShowing())))
      this.outer.fragment.hangupDialog.dismiss();
  }
	 final ConfHistoryFragment$2 outer;
}
