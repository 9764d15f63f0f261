package com.renlelia.qixin.ui.conference;

import android.view.View;

class ConfHistoryFragment$3$1
  implements View.OnClickListener
{
	ConfHistoryFragment$3$1(ConfHistoryFragment$3 paramAnonymous)
 {
	  this.outer = paramAnonymous;
	
 }
	
  /**
   * "No" button for cancelling an appointment: closes the cancel dialog only if it is still
   * showing.
   */
  public void onClick(View paramAnonymousView)
  {
    if (  ((this.outer.fragment.cancelDialog != null) && (  this.outer.fragment.cancelDialog.isShowing())))
       this.outer.fragment.cancelDialog.dismiss();
  }
   final ConfHistoryFragment$3 outer;
}
