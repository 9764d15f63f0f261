/*
 * For a remote row in status 3, a click asks offlineTransfer to pause that row's transfer by bid.
 * If the remote call throws, the exception is printed and the views are left as they are.
 */
package com.renlelia.qixin.ui.adapter;

import android.os.RemoteException;
import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.xyjt.R;

class FileManagementAdapter$8
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;
	final FileViewHolder holder;

	FileManagementAdapter$8(FileManagementAdapter filemanagementadapter, FileViewHolder fileviewholder)
	{
		this.adapter = filemanagementadapter;
		this.holder = fileviewholder;
	}

	@Override
	public void onClick(View view)
	{
		OfflineFile offlinefile = (OfflineFile)view.getTag();
		// The check compares the button's visible text with the pause string. Once the button
		// shows any other label, clicks do nothing.
		if(holder.actionButton.getText().equals(view.getContext().getResources().getString(R.string.pause)))
		{
			try
			{
				adapter.offlineTransfer.pause(offlinefile.getBid());
			}
			catch(RemoteException remoteexception)
			{
				remoteexception.printStackTrace();
			}
		}
	}
}
