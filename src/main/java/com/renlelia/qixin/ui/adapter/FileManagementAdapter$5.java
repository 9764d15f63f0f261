package com.renlelia.qixin.ui.adapter;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

/**
 * Bound only from bindLocalFile in status 5. For a freshly bound row, the tag and offlineFile are
 * the same object.
 */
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
		OfflineFile offlinefile = (OfflineFile)view.getTag();
		// Direction is taken from the constructor's file, while the dialog uses the tagged file.
		if(offlineFile.getDirection() != AppConstants.codeTwo && offlineFile.getDirection() != AppConstants.codeZero)
		{
			MessageConfirmDialog messageconfirmdialog = new MessageConfirmDialog(adapter.activity, offlinefile);
			String s1;
			String s2;
			// Local files get resend texts; others get re-receive texts.
			if(offlinefile.isLocal())
				s1 = adapter.activity.getResources().getText(R.string.resend_message).toString();
			else
				s1 = adapter.activity.getResources().getText(R.string.rerev_message).toString();
			if(offlinefile.isLocal())
				s2 = adapter.activity.getResources().getText(R.string.resend_message_content).toString();
			else
				s2 = adapter.activity.getResources().getText(R.string.rerev_message_content).toString();
			messageconfirmdialog.setTitle(s1);
			messageconfirmdialog.setContent(s2);
			String s3 = offlinefile.getPeer();
			String s4;
			// Peers containing "@jeconference" get "resend_shared"; all others get
			// "resend_offline".
			if(s3.contains("@jeconference"))
				s4 = "resend_shared";
			else
				s4 = "resend_offline";
			messageconfirmdialog.setMessageKey(s4);
			messageconfirmdialog.setListener(new OfflineFileActionListener(adapter));
			messageconfirmdialog.show();
			return;
		} else
		{
			// codeTwo or codeZero gets the receive-resume dialog, with the same key as $10 and
			// $11.
			MessageConfirmDialog messageconfirmdialog1 = new MessageConfirmDialog(adapter.activity, offlinefile);
			String s = adapter.activity.getResources().getString(R.string.tip);
			String s5 = adapter.activity.getResources().getString(R.string.resume_file_recv);
			messageconfirmdialog1.setTitle(s);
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
