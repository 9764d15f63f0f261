package com.renlelia.qixin.ui.adapter;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

/**
 * Retry for local rows in status 6 or 9. It uses the file given at construction, not the button
 * tag.
 */
class FileManagementAdapter$4
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;
	final OfflineFile offlineFile;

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
			String s = adapter.activity.getResources().getString(R.string.tip);
			String s2 = adapter.activity.getResources().getString(R.string.resume_file_send);
			messageconfirmdialog.setTitle(s);
			messageconfirmdialog.setContent(s2);
			String s3 = offlineFile.getPeer();
			String s4;
			// Peers containing "@jeconference" get the shared key; all others get the plain file
			// key.
			if(s3.contains("@jeconference"))
				s4 = "resume_send_shared";
			else
				s4 = "resume_send_file";
			messageconfirmdialog.setMessageKey(s4);
			messageconfirmdialog.setListener(new OfflineFileActionListener(adapter));
			messageconfirmdialog.show();
			return;
		} else
		{
			// codeTwo or codeZero gets the receive-resume dialog, with the same key as $10 and
			// $11.
			MessageConfirmDialog messageconfirmdialog1 = new MessageConfirmDialog(adapter.activity, offlineFile);
			String s1 = adapter.activity.getResources().getString(R.string.tip);
			String s5 = adapter.activity.getResources().getString(R.string.resume_file_recv);
			messageconfirmdialog1.setTitle(s1);
			messageconfirmdialog1.setContent(s5);
			messageconfirmdialog1.setPositiveText(adapter.activity.getResources().getString(R.string.accept));
			messageconfirmdialog1.setNegativeText(adapter.activity.getResources().getString(R.string.cancel));
			messageconfirmdialog1.setMessageKey("resume_recv_file");
			messageconfirmdialog1.setListener(new OfflineFileActionListener(adapter));
			messageconfirmdialog1.show();
			return;
		}
	}
}
