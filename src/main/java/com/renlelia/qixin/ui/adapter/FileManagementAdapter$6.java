/*
 * For a local row in status 4, opens the file at its stored path when that file exists. When the
 * file is missing, a toast appears only for directions other than codeTwo and codeZero; for those
 * two directions the click does nothing.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.xyjt.R;

import java.io.File;

class FileManagementAdapter$6
	implements android.view.View.OnClickListener
{
	final FileManagementAdapter adapter;

	FileManagementAdapter$6(FileManagementAdapter filemanagementadapter)
	{
		this.adapter = filemanagementadapter;
	}

	@Override
	public void onClick(View view)
	{
		OfflineFile offlinefile = (OfflineFile)view.getTag();
		File file = new File(offlinefile.getFilepath());
		if(!file.exists())
		{
			// This is the same direction test that the other local-row listeners use to choose
			// between their two branches.
			if(offlinefile.getDirection() != AppConstants.codeTwo && offlinefile.getDirection() != AppConstants.codeZero)
			{
				CustomToast.makeCustomText(adapter.activity, adapter.activity.getResources().getString(R.string.offline_file_not_find), Toast.LENGTH_SHORT).show();
			}
		} else
		{
			FileOpener.openFile(adapter.activity, file);
		}
	}
}
