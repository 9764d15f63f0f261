package com.renlelia.qixin.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renlelia.qixin.model.loaders.BaseCursorLoader;
import com.renlelia.qixin.model.session.message.GroupSessionItem;
import com.renlelia.qixin.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maps call-history cursor rows to GroupSessionItems. The cursor must carry the caller_name and
 * avatar_url subquery columns from the fragment's projection.
 */
public class ConferenceFragment$CallHistoryLoader extends BaseCursorLoader<List<GroupSessionItem>> {
	public ConferenceFragment$CallHistoryLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	protected List<GroupSessionItem> readCursor(Cursor cursor) {
		List<GroupSessionItem> historyList = new ArrayList();

		// A null cursor yields an empty list.
		while (cursor != null && cursor.moveToNext()) {
			long _id = cursor.getLong(cursor.getColumnIndex("_id"));
			String callId = cursor.getString(cursor.getColumnIndex("call_id"));
			String callerIdInitiator = cursor.getString(cursor.getColumnIndex("call_user"));
			int callType = cursor.getInt(cursor.getColumnIndex("call_type"));
			int dataType = cursor.getInt(cursor.getColumnIndex("data_type"));
			String callTimeStr = cursor.getString(cursor.getColumnIndex("starttime"));
			// starttime is text holding epoch milliseconds. Null or non-numeric text throws
			// NumberFormatException. For example, "0" formats as 1970-01-01 00:00:00 in the device
			// time zone. The raw string is also passed on unchanged.
			String startTime = DateUtils.dateTimeFormat.get().format(new Date(Long.valueOf(callTimeStr).longValue()));
			startTime = DateUtils.formatTime(startTime);
			String callNumberStr = cursor.getString(cursor.getColumnIndex("call_num"));
			String callerId = cursor.getString(cursor.getColumnIndex("caller_name"));
			String avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
			String title = cursor.getString(cursor.getColumnIndex("call_name"));
			GroupSessionItem sessionItem = GroupSessionItem.createGroupSessionItem(_id, callId, callerIdInitiator, title, startTime, callTimeStr, callType, dataType, callNumberStr, callerId, avatarUrl);
			historyList.add(sessionItem);
		}

		return historyList;
	}

	@Override
	protected void releaseResult(List<GroupSessionItem> loadResult) {
		// Clears the list that the loader discards.
		if (loadResult != null) {
			loadResult.clear();
		}

	}
}
