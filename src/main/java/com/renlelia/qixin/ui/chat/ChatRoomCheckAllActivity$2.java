package com.renlelia.qixin.ui.chat;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Builds the member list loader for chatRoomJid and hands its cursor to the activity's adapter.
 */
class ChatRoomCheckAllActivity$2 implements LoaderManager.LoaderCallbacks {

	final ChatRoomCheckAllActivity activity;

	ChatRoomCheckAllActivity$2(ChatRoomCheckAllActivity chatroomcheckallactivity) {
		super();
		activity = chatroomcheckallactivity;
	}

	@Override
	public void onLoadFinished(Loader loader, Object obj) {
		setCursor(loader, (Cursor) obj);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		Loader<Cursor> loader = null;
		// No loader is created while xmppConnection is null.
		if (activity.xmppConnection == null) {
			loader = null;
		} else {
			// vcards is joined twice: t2 supplies nickname and sex, and t4 supplies avatar_url.
			// positions (t3) supplies orgunit. The left joins keep members that lack a vcard or
			// position, with nulls in those columns. Rows sort by role descending, then by pinyin
			// ignoring case. A jid a'b is written into the SQL as 'a''b'.
			String sqlString = (new StringBuilder())
					.append("select t1")
					.append("._id, t1.")
					.append("member_jid")
					.append(", t1.")
					.append("role")
					.append(", t2")
					.append(".")
					.append("nickname")
					.append(", t2.")
					.append("sex")
					.append(", t3.")
					.append("orgunit")
					.append(", t4.")
					.append("avatar_url")
					.append(" from ")
					.append("roomMembers")
					.append(" t1 ")
					.append("left")
					.append(" join ")
					.append("vcards")
					.append(" ")
					.append("t2")
					.append(" on ")
					.append("t1")
					.append(".")
					.append("member_jid")
					.append("=")
					.append("t2")
					.append(".")
					.append("jid")
					.append(" ")
					.append("left")
					.append(" join ")
					.append("positions")
					.append(" t3")
					.append(" on ")
					.append("t1")
					.append(".")
					.append("member_jid")
					.append(" = ")
					.append("t3")
					.append(".")
					.append("jid")
					.append(" ")
					.append("left")
					.append(" join ")
					.append("vcards")
					.append(" t4")
					.append(" on ")
					.append("t1")
					.append(".")
					.append("member_jid")
					.append(" = ")
					.append("t4")
					.append(".")
					.append("jid")
					.append(" where ")
					.append("t1")
					.append(".")
					.append("chatroom_jid")
					.append(" = '")
					// quotes are doubled so the jid stays inside the SQL literal
					.append(String.valueOf(activity.chatRoomJid).replace("'", "''"))
					.append("'")
					.append(" group by t1")
					.append(".")
					.append("jid")
					.append(" order by t1.")
					.append("role")
					.append(" desc")
					.append(", t2.")
					.append("pinyin")
					.append(" collate nocase asc;").toString();
			// The SQL string is fixed here, so a new chatRoomJid takes effect only through
			// restartLoader.
			loader = new ChatRoomCheckAllActivity$2$1(this,
					activity, sqlString);
		}
		return loader;
	}

	public void setCursor(Loader<Cursor> loader, Cursor cursor) {
		activity.adapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		activity.adapter.changeCursor(null);
	}
}
