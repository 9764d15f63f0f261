/*
 * Requests the chat room list since a stored time, passing "refresh", through the in-process chat
 * room manager. It seeds that time if none is stored. The task itself never advances the stored
 * time.
 */
package com.renlelia.qixin.ui.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.PreferenceStore;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 加载群聊
 */
public class LoadChatRoomsTask extends AsyncTask<Void, Integer, Void>{
	private static final String TAG = LoadChatRoomsTask.class.getSimpleName();
	private CoreService coreService = null;
	private Context context = null;

	public LoadChatRoomsTask(Context context, CoreService coreService) {
		this.context = context;
		this.coreService = coreService;
	}

	@Override
	protected Void doInBackground(Void... params) {
		loadChatRooms();
		return null;
	}
	
	protected Void loadChatRooms(){
		if (coreService != null) {
			if(TextUtils.isEmpty(PreferenceStore.getChatroomsTime(context))){
				// GregorianCalendar months start at 0, so this seed is 1 February 1970 in the
				// device time zone. It is then read back and formatted like any stored time.
				Date d = new Date(new GregorianCalendar(1970, 1, 1).getTimeInMillis());
				PreferenceStore.saveGetChatroomsTime(context, d);
			}
			String timestamp = DateUtils.toTimestamp(context,PreferenceStore.getChatroomsTime(context));
			try {
				coreService.chatRoomManager.getChatRooms(timestamp, "refresh");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
