/*
 * Backs the action button of local rows in status 5. The direction test reads the captured
 * offlineFile field, while the dialog is built from the OfflineFile on the clicked view's tag.
 * bindLocalFile sets both from the same object.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

class FileManagementAdapter$5
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;
	final OfflineFile offlineFile;

	FileManagementAdapter$5(FileManagementAdapter filemanagementadapter, OfflineFile offlinefile)
	{
		this.adapter = filemanagementadapter;
		this.offlineFile = offlinefile;
	}

	@Override
	public void onClick(View view)
	{
		// offlinefile, from the tag, feeds the dialog; offlineFile, the field, decides the branch.
		// The two names differ only in letter case.
		OfflineFile offlinefile = (OfflineFile)view.getTag();
		if(offlineFile.getDirection() != AppConstants.codeTwo && offlineFile.getDirection() != AppConstants.codeZero)
		{
			MessageConfirmDialog messageconfirmdialog = new MessageConfirmDialog(adapter.activity, offlinefile);
			String title;
			String content;
			// Title and content both depend on isLocal. Rows bound by bindLocalFile are always
			// local, so the resend strings are the ones chosen there.
			if(offlinefile.isLocal())
				title = adapter.activity.getResources().getText(R.string.resend_message).toString();
			else
				title = adapter.activity.getResources().getText(R.string.rerev_message).toString();
			if(offlinefile.isLocal())
				content = adapter.activity.getResources().getText(R.string.resend_message_content).toString();
			else
				content = adapter.activity.getResources().getText(R.string.rerev_message_content).toString();
			messageconfirmdialog.setTitle(title);
			messageconfirmdialog.setContent(content);
			String peer = offlinefile.getPeer();
			String messageKey;
			// A peer containing "@jeconference" selects "resend_shared"; any other peer selects
			// "resend_offline".
			if(peer.contains("@jeconference"))
				messageKey = "resend_shared";
			else
				messageKey = "resend_offline";
			messageconfirmdialog.setMessageKey(messageKey);
			messageconfirmdialog.setListener(new OfflineFileActionListener(adapter));
			messageconfirmdialog.show();
			return;
		} else
		{
			// codeTwo or codeZero gets the receive-resume dialog, with the same key as $10 and
			// $11.
			MessageConfirmDialog messageconfirmdialog = new MessageConfirmDialog(adapter.activity, offlinefile);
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
