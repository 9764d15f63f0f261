/*
 * bindLocalFile attaches this to the action button of a status-1 row whose direction is codeTwo. A
 * click hides the button, relabels it to pause and shows the progress bar. It then reads the row's
 * status again from OfflineFileDao by file id. For status 1 or 4 it calls recvFile with the bid
 * and writes status 2. If the remote call throws, the list is redrawn and no status is written.
 */
package com.renlelia.qixin.ui.adapter;

import android.os.RemoteException;
import android.view.View;

import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.xyjt.R;

/**
 * Starts receiving a local row's file. The view change happens before the status
 * check.
 */
class FileManagementAdapter$14
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;
	final FileViewHolder holder;

	FileManagementAdapter$14(FileManagementAdapter filemanagementadapter, FileViewHolder fileviewholder)
	{
		this.adapter = filemanagementadapter;
		this.holder = fileviewholder;
	}

	@Override
	public void onClick(View view)
	{
		holder.actionButton.setVisibility(View.GONE);
		holder.actionButton.setText(R.string.pause);
		holder.progressBar.setVisibility(View.VISIBLE);
		OfflineFile offlinefile = (OfflineFile)view.getTag();
		// This fresh read decides the branch, not the status on the bound OfflineFile. For any
		// other stored status only the earlier view changes remain.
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
