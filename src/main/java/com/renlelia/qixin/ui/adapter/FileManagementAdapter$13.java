/*
 * Does the same selection bookkeeping as $1, but for local rows: it adds or removes the row's bid
 * in selectedBids, then sets forward and delete from whether the set is empty.
 */
package com.renlelia.qixin.ui.adapter;

import android.widget.CompoundButton;

import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.service.OfflineFile;

import java.util.ArrayList;
import java.util.Iterator;

class FileManagementAdapter$13
	implements CompoundButton.OnCheckedChangeListener
{
	final FileManagementAdapter adapter;
	final OfflineFile offlineFile;

	FileManagementAdapter$13(FileManagementAdapter filemanagementadapter, OfflineFile offlinefile)
	{
		this.adapter = filemanagementadapter;
		this.offlineFile = offlinefile;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked)
	{
label0:
		{
			// Because selectedBids is a set, repeated checks of the same row cannot add its bid
			// twice.
			if(isChecked)
				adapter.selectedBids.add(offlineFile.getBid());
			else
				adapter.selectedBids.remove(offlineFile.getBid());
			adapter.activity.setForwardEnabled(adapter.selectedBids.size() != 0);
			adapter.activity.setDeleteEnabled(adapter.selectedBids.size() != 0);
			ArrayList arraylist = new ArrayList();
			Iterator iterator = adapter.selectedBids.iterator();
			// This visits every selected bid, looks up its status through OfflineFileDao and sets
			// delete enabled on each pass. When no bids are selected, nothing runs here.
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
