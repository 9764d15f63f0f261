/*
 * bindRemoteFile puts this on the action button of status-1 rows. A click hides the button behind
 * the progress bar, then looks up the current status by file id. For 1 or 4 it calls recvFile with
 * the bid and records status 2. A RemoteException skips that write and calls notifyDataSetChanged,
 * so the row is bound again from the cursor.
 */
package com.renlelia.qixin.ui.adapter;

import android.os.RemoteException;
import android.view.View;

import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.xyjt.R;

/**
 * Same as $14, for remote rows in status 1.
 */
class FileManagementAdapter$7
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;
	final FileViewHolder holder;

	FileManagementAdapter$7(FileManagementAdapter filemanagementadapter, FileViewHolder fileviewholder)
	{
		this.adapter = filemanagementadapter;
		this.holder = fileviewholder;
	}

	@Override
	public void onClick(View view)
	{
		// Unlike $14, the tag is read before the views change. The view calls here do not touch
		// the tag, so the order does not matter.
		OfflineFile offlinefile = (OfflineFile)view.getTag();
		holder.actionButton.setVisibility(View.GONE);
		holder.actionButton.setText(R.string.pause);
		holder.progressBar.setVisibility(View.VISIBLE);
		// The stored status, not the status the row was bound with, decides whether the receive
		// starts.
		int status = OfflineFileDao.getInstance(adapter.activity).getFileByFileId(offlinefile.getFileId()).getStatus();
		if(status == 1 || status == 4)
		{
			try
			{
				adapter.offlineTransfer.recvFile(offlinefile.getBid());
			}
			catch(RemoteException remoteexception)
			{
				remoteexception.printStackTrace();
				adapter.notifyDataSetChanged();
				return;
			}
			// Status 2 is written only once recvFile has returned.
			OfflineFileDao.getInstance(adapter.activity).updateStatus(offlinefile.getBid(), 2);
		}
	}
}
