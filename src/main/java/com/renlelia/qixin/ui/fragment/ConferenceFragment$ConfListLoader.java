package com.renlelia.qixin.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import com.renlelia.qixin.model.loaders.BaseRawLoader;
import com.renlelia.qixin.model.session.message.SingleSessionItem;
import com.renlelia.qixin.service.Conference;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Loads conferences from the service. It watches no URIs (an empty Uri array), so it reloads only
 * through onContentChanged.
 */
public class ConferenceFragment$ConfListLoader extends BaseRawLoader<List<SingleSessionItem>> {
	private ICoreService coreService;

	public ConferenceFragment$ConfListLoader(Context context, ICoreService coreService) {
		super(context, new Uri[0]);
		this.coreService = coreService;
	}

	@Override
	protected void releaseResult(List<SingleSessionItem> loadResult) {
		if (loadResult != null) {
			loadResult.clear();
		}

	}

	@Override
	public List<SingleSessionItem> loadInBackground() {
		return loadConfList();
	}

	public List<SingleSessionItem> loadConfList() {
		List<SingleSessionItem> confList = new ArrayList();

		try {
			List<Conference> conferences = coreService.getConferenceManager().getConfList();
			// Publishes the fetched list to the static field read by findConference. This
			// assignment runs on the loader thread.
			ConferenceFragment.conferences = conferences;

			for (Conference conf : conferences) {
				// indexOf returns the first equal element, so equal conferences share an index.
				// The start time must be numeric milliseconds text.
				SingleSessionItem sessionItem = SingleSessionItem.createSingleSessionItem(conferences.indexOf(conf), conf.getConfId(), conf.getConfTitle(), conf.getStartTime(), DateUtils.formatTime(DateUtils.dateTimeFormat.get().format(new Date(Long.valueOf(conf.getStartTime()).longValue()))), conf.getStatus(), conf.getConfSerial());
				confList.add(sessionItem);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		Collections.sort(confList, new ItemComparator());
		return confList;
	}
}
