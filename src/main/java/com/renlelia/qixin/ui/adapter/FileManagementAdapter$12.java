/*
 * Opens a remote row's file from the action button, but only when the row's status is 4 and the
 * file exists at its stored path. If either check fails, a short toast names the failed check.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

import java.io.File;

class FileManagementAdapter$12
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;

	FileManagementAdapter$12(FileManagementAdapter filemanagementadapter)
	{
		this.adapter = filemanagementadapter;
	}

	@Override
	public void onClick(View view)
	{
		OfflineFile offlinefile = (OfflineFile)view.getTag();
		File file = new File(offlinefile.getFilepath());
		// The checks run in order. A status-4 row whose file has been removed passes the first
		// check and gets the file_not_exists_or_open toast instead.
		if(offlinefile.getStatus() != 4)
		{
			CustomToast.makeCustomText(adapter.activity, adapter.activity.getResources().getString(R.string.not_transport_compeleted), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!file.exists())
		{
			CustomToast.makeCustomText(adapter.activity, adapter.activity.getResources().getString(R.string.file_not_exists_or_open), Toast.LENGTH_SHORT).show();
			return;
		} else
		{
			FileOpener.openFile(adapter.activity, file);
			return;
		}
	}
}
