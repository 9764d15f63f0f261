/*
 * For a remote row in status 10, a click on a button reading go_on relabels it to pause and resets
 * the size text. It then asks offlineTransfer to resume the paused receive by bid. The views
 * change before the remote call, so they keep their new state even if the call throws.
 */
package com.renlelia.qixin.ui.adapter;

import android.os.RemoteException;
import android.view.View;

import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.xyjt.R;

class FileManagementAdapter$9
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;
	final FileViewHolder holder;
	/**
	 * This is the row's full filesize, captured in bindRemoteFile so the size text can be restored
	 * on click without the cursor.
	 */
	final long size;

	FileManagementAdapter$9(FileManagementAdapter filemanagementadapter, FileViewHolder fileviewholder, long size)
	{
		this.adapter = filemanagementadapter;
		this.holder = fileviewholder;
		this.size = size;
	}

	@Override
	public void onClick(View view)
	{
		OfflineFile offlinefile = (OfflineFile)view.getTag();
		if(holder.actionButton.getText().equals(view.getContext().getResources().getString(R.string.go_on)))
		{
			holder.actionButton.setText(R.string.pause);
			holder.size.setText(FileOpener.formatSize(size));
			try
			{
				adapter.offlineTransfer.resumeRecvPauseFile(offlinefile.getBid());
			}
			catch(RemoteException remoteexception)
			{
				remoteexception.printStackTrace();
			}
		}
	}
}
