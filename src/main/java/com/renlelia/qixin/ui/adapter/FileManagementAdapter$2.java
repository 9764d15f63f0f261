/*
 * Opens a local file whose row is in status 1 and whose direction is not codeTwo. If the file
 * exists at the stored path it goes to FileOpener.openFile; if not, a short toast appears instead.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.xyjt.R;

import java.io.File;

class FileManagementAdapter$2
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;

	FileManagementAdapter$2(FileManagementAdapter filemanagementadapter)
	{
		this.adapter = filemanagementadapter;
	}

	@Override
	public void onClick(View view)
	{
		// The OfflineFile is the action button's tag, set in bindLocalFile just before this
		// listener is attached.
		OfflineFile offlinefile = (OfflineFile)view.getTag();
		File file = new File(offlinefile.getFilepath());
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
