package com.renlelia.qixin.ui.forwardmember;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.renlelia.qixin.providers.Sessions;

class ForwardRecentlyFragment$2 implements LoaderManager.LoaderCallbacks<Cursor> {
	final ForwardRecentlyFragment fragment;

	ForwardRecentlyFragment$2(ForwardRecentlyFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		this.updateCursor(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Releases the adapter's cursor when the loader resets, so the list stops reading from it.
		this.fragment.adapter.changeCursor(null);
		return;
	}

	public void updateCursor(Loader<Cursor> paramLoader, Cursor paramCursor)
	{
		this.fragment.adapter.changeCursor(paramCursor);
		return;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		//由于会话表中会存储群组,好友与陌生人,所以查询时需要再关联Contact表与ChatRoom表来做区分
		Uri uri = Sessions.CONTENT_URI.buildUpon().appendQueryParameter("limit", "0,100").build();
		// Newest sessions come first. The seven arguments bind in order: the public-account
		// pattern, two system session ids, three empty strings for the exist columns, and the
		// customer-service pattern.
		return new CursorLoader(this.fragment.getActivity(), uri, ForwardRecentlyFragment.PROJECTION, "participant not like ? and participant!=? and participant!=? and (existContact !=? or existFriend !=?)  or existroom != ? or participant like ?", new String[]{"%jepublic%", "system_message", "verfication_message", "", "", "", "%customerservice@jepublic%"}, "timestamp DESC");
	}
}
