package com.renlelia.qixin.ui.chat;

import android.content.Context;
import android.database.Cursor;

import com.renlelia.qixin.JeCursorLoader;
import com.renlelia.qixin.providers.UserDataProvider;

/**
 * Runs the given SQL directly on the UserDataProvider database. The query is fixed at
 * construction, so changes need restartLoader.
 */
class ChatRoomCheckAllActivity$2$1 extends JeCursorLoader {

	final ChatRoomCheckAllActivity$2 callbacks;
	final String sqlString;

	@Override
	protected Cursor loadCursor() {
		return UserDataProvider.getHelperInstance(callbacks.activity)
				.getDatabase().rawQuery(sqlString, null);
	}

	ChatRoomCheckAllActivity$2$1(ChatRoomCheckAllActivity$2 owner,
			Context context, String s) {
		super(context);
		callbacks = owner;
		sqlString = s;
	}
}
