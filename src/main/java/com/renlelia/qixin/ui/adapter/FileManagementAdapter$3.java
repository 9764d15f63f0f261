/*
 * For a local row in status 3, the action button opens a confirmation dialog with the tip title
 * and the cancelTransfer text. The dialog is keyed "cancel_transfer" and given an
 * OfflineFileActionListener on this adapter. Unlike the resume dialogs, it sets no button texts.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;

import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.dialog.MessageConfirmDialog;
import com.renlelia.xyjt.R;

class FileManagementAdapter$3
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;

	FileManagementAdapter$3(FileManagementAdapter filemanagementadapter)
	{
		this.adapter = filemanagementadapter;
	}

	@Override
	public void onClick(View view)
	{
		// The row's OfflineFile is read from the clicked view's tag, which bindLocalFile sets on
		// the action button.
		OfflineFile offlinefile = (OfflineFile)view.getTag();
		MessageConfirmDialog messageconfirmdialog = new MessageConfirmDialog(adapter.activity, offlinefile);
		String title = adapter.activity.getResources().getString(R.string.tip);
		String content = adapter.activity.getResources().getString(R.string.cancelTransfer);
		messageconfirmdialog.setTitle(title);
		messageconfirmdialog.setContent(content);
		messageconfirmdialog.setMessageKey("cancel_transfer");
		messageconfirmdialog.setListener(new OfflineFileActionListener(adapter));
		messageconfirmdialog.show();
	}
}
