/*
 * Backs the retry button of local rows in status 6 or 9. It works from the OfflineFile captured
 * when the row was bound, not from the view's tag. The row's direction picks one of two
 * confirmation dialogs. Each dialog gets its own message key and an OfflineFileActionListener on
 * this adapter, which then receives the user's choice.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

class FileManagementAdapter$4
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;
	final OfflineFile offlineFile;

	/**
	 * bindLocalFile builds a new listener on every bind, so the captured file always matches the
	 * row's most recent cursor data.
	 */
	FileManagementAdapter$4(FileManagementAdapter filemanagementadapter, OfflineFile offlinefile)
	{
		this.adapter = filemanagementadapter;
		this.offlineFile = offlinefile;
	}

	@Override
	public void onClick(View view)
	{
		// Neither codeTwo nor codeZero means the sending side, so this branch offers to resume
		// sending.
		if(offlineFile.getDirection() != AppConstants.codeTwo && offlineFile.getDirection() != AppConstants.codeZero)
		{
			MessageConfirmDialog messageconfirmdialog = new MessageConfirmDialog(adapter.activity, offlineFile);
			String title = adapter.activity.getResources().getString(R.string.tip);
			String content = adapter.activity.getResources().getString(R.string.resume_file_send);
			messageconfirmdialog.setTitle(title);
			messageconfirmdialog.setContent(content);
			// If the peer string contains "@jeconference", the key is "resume_send_shared". Any
			// other peer gets "resume_send_file", so a single listener serves both kinds of row.
			String peer = offlineFile.getPeer();
			String messageKey;
			if(peer.contains("@jeconference"))
				messageKey = "resume_send_shared";
			else
				messageKey = "resume_send_file";
			// The key is the only thing that differs between the shared and plain cases; title and
			// content are the same.
			messageconfirmdialog.setMessageKey(messageKey);
			messageconfirmdialog.setListener(new OfflineFileActionListener(adapter));
			messageconfirmdialog.show();
			return;
		} else
		{
			// codeTwo or codeZero gets the receive-resume dialog, with the same key as $10 and
			// $11.
			MessageConfirmDialog messageconfirmdialog = new MessageConfirmDialog(adapter.activity, offlineFile);
			String title = adapter.activity.getResources().getString(R.string.tip);
			String content = adapter.activity.getResources().getString(R.string.resume_file_recv);
			messageconfirmdialog.setTitle(title);
			messageconfirmdialog.setContent(content);
			messageconfirmdialog.setPositiveText(adapter.activity.getResources().getString(R.string.accept));
			messageconfirmdialog.setNegativeText(adapter.activity.getResources().getString(R.string.cancel));
			messageconfirmdialog.setMessageKey("resume_recv_file");
			messageconfirmdialog.setListener(new OfflineFileActionListener(adapter));
			messageconfirmdialog.show();
			return;
		}
	}
}
