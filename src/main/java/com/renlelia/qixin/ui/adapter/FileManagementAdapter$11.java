/*
 * Shows the same resume-receive confirmation dialog as $10, with the same key and listener.
 * bindRemoteFile attaches it instead to the action button of remote rows in status 5 or 7.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.xyjt.R;

class FileManagementAdapter$11
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;

	FileManagementAdapter$11(FileManagementAdapter filemanagementadapter)
	{
		this.adapter = filemanagementadapter;
	}

	@Override
	public void onClick(View view)
	{
		// The OfflineFile comes from the action button's tag, so the dialog acts on the object
		// that was read when the row was bound.
		OfflineFile offlinefile = (OfflineFile)view.getTag();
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
	}
}
