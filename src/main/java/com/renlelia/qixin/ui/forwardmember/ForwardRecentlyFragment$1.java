package com.renlelia.qixin.ui.forwardmember;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.xyjt.R;

class ForwardRecentlyFragment$1 implements AdapterView.OnItemClickListener {
	final ForwardRecentlyFragment fragment;

	ForwardRecentlyFragment$1(ForwardRecentlyFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/**
	 * The name falls back from the vcard nickname to participant_name and then to the unknown-name
	 * string, so forwardTo never gets an empty name.
	 */
	@Override
	public void onItemClick(AdapterView<?> av, View view, int pos, long id)
	{
		String name;
		Cursor cursor = (Cursor) av.getItemAtPosition(pos);
		// The item can be null, or its cursor closed after a loader reset. The tap is then
		// ignored.
		if (cursor == null) {
			return;
		} else {
			if (cursor.isClosed()) {
				return;
			} else {
				String jid = cursor.getString(cursor.getColumnIndex("participant"));
				name = cursor.getString(cursor.getColumnIndex("name"));
				if (TextUtils.isEmpty(name)) {
					name = cursor.getString(cursor.getColumnIndex("participant_name"));
				}
				if (TextUtils.isEmpty(name)) {
					name = av.getContext().getResources().getString(R.string.unknown_name);
				}
				((ForwardMemberActivity) this.fragment.context).forwardTo(jid, name);
				return;
			}
		}
	}
}
