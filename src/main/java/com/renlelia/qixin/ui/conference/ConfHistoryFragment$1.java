package com.renlelia.qixin.ui.conference;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.renlelia.qixin.service.ConfMemberInfo;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.utils.ChatHelper;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Opens a profile for the tapped member: the user's own card for the current user, otherwise the
 * member's vcard.
 */
class ConfHistoryFragment$1  implements AdapterView.OnItemClickListener 
{
	final ConfHistoryFragment fragment;

	ConfHistoryFragment$1( ConfHistoryFragment paramConfHistoryFragment)
	{
		
	 fragment = paramConfHistoryFragment;
	   
	}

	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		  Intent intent = null;
		  intent =  new Intent(this.fragment.getActivity(), OfficeVcardActivity.class);
		  String jid = "";
		  // position indexes memberList directly, so the adapter must show that same list in the
		  // same order. A null or empty jid becomes "".
		  if( TextUtils.isEmpty(( (ConfMemberInfo)this.fragment.memberList.get(position)).getJid())){
		    	 jid = "";
		  }else{
		    	 jid = ( (ConfMemberInfo)this.fragment.memberList.get(position)).getJid();
		     }
		 String barejid="";
		 try
		  {
		     // If this remote call fails, barejid stays "".
		     barejid =this.fragment.coreService.getXmppConnection().getBareXmppUser();
		   }
		 catch (RemoteException e)
		   {
          e.printStackTrace();
		   }
		
		  // open own name card for the current user, otherwise the member's card
		  ChatHelper.startProfileActivity(this.fragment.activity ,(StringUtils.parseBareAddress(jid).equals(barejid))  ? MyNameCardActivity.class:OfficeVcardActivity.class ,jid, this.fragment.coreService);
	}
}
