/*
 * Keeps the adapter's shared selectedBids set in step with one remote row's checkbox. After each
 * change it refreshes the activity's forward and delete buttons from the size of that set.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.CompoundButton;

import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.service.OfflineFile;

import java.util.ArrayList;
import java.util.Iterator;

class FileManagementAdapter$1
	implements CompoundButton.OnCheckedChangeListener
{
	final FileManagementAdapter adapter;
	final OfflineFile offlineFile;

	FileManagementAdapter$1(FileManagementAdapter filemanagementadapter, OfflineFile offlinefile)
	{
		this.adapter = filemanagementadapter;
		this.offlineFile = offlinefile;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonview, boolean isChecked)
	{
label0:
		{
			// Add and remove go by bid, so ticking a bid already in the set, or unticking one that
			// is absent, leaves the set unchanged.
			if(isChecked)
				adapter.selectedBids.add(offlineFile.getBid());
			else
				adapter.selectedBids.remove(offlineFile.getBid());
			adapter.activity.setForwardEnabled(adapter.selectedBids.size() != 0);
			adapter.activity.setDeleteEnabled(adapter.selectedBids.size() != 0);
			ArrayList arraylist = new ArrayList();
			Iterator iterator = adapter.selectedBids.iterator();
			// For each selected bid this reads its status through OfflineFileDao into a local list
			// and enables delete. With an empty set the loop exits at once.
			do
			{
				if(!iterator.hasNext())
					break label0;
				String bid = (String)iterator.next();
				arraylist.add(Integer.valueOf(OfflineFileDao.getInstance(adapter.activity).getStatusByBid(bid)));
				adapter.activity.setDeleteEnabled(true);
			} while(true);
		}
	}
}
