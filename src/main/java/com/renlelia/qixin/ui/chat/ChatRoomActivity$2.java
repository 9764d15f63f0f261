package com.renlelia.qixin.ui.chat;

import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.renlelia.qixin.providers.ChatRoomsContract;

/**
 * Feeds the room list adapter from ChatRoomsContract; a reset clears the adapter's cursor.
 */
class ChatRoomActivity$2 implements LoaderManager.LoaderCallbacks {

	final ChatRoomActivity activity;

	ChatRoomActivity$2(ChatRoomActivity chatroomactivity) {
		super();
		activity = chatroomactivity;
	}

	@Override
	public void onLoadFinished(Loader loader, Object obj) {
		setCursor(loader, (Cursor) obj);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		activity.roomAdapter.changeCursor(null);
	}

	public void setCursor(Loader<Cursor> loader, Cursor cursor) {
		activity.roomAdapter.changeCursor(cursor);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		String selectionArgs[] = { "", "" };
		try {
			// The first argument is the user's bare jid, matched against admin.
			selectionArgs = (new String[] {
					activity.coreService.getXmppConnection().getBareXmppUser(),
					"" });
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// existRoom is null for rooms that are not top contacts, and a null comparison is never
		// true in SQL, so those rooms appear only when the user is admin.
		return new CursorLoader(activity,
				ChatRoomsContract.CONTENT_URI,
				ChatRoomActivity.roomProjection,
				"(admin =? or (existRoom!=?))", selectionArgs, "pinyin" + " ASC");
	}
}
