package com.renlelia.qixin.ui.pickmember;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.renlelia.qixin.providers.Tenements;
import com.renlelia.qixin.ui.ForwardMemberActivity;

class PickMemberMainFragment$6 implements LoaderManager.LoaderCallbacks<Cursor> {
	final PickMemberMainFragment fragment;

	PickMemberMainFragment$6(PickMemberMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The adapter renders these columns, and the item click reads "tid".
		String[] projection = { "_id", "tid", "name", "icon" };
		CursorLoader loader;
		// Only the single tenement given by tenementId is loaded in two cases: pick type 305 in
		// the picker, or forwardMode 2 in the forward screen. An empty tenementId falls through to
		// the broader queries.
		if (fragment.getActivity() instanceof PickMemberActivity
				&& fragment.pickType == 305
				&& !TextUtils.isEmpty(fragment.tenementId)) {
			String[] whereArgs = new String[] { fragment.tenementId };
			loader = new CursorLoader(fragment.getActivity(),
					Tenements.CONTENT_URI, projection, "tid=?",
					whereArgs, null);
		} else if (fragment.getActivity() instanceof ForwardMemberActivity
				&& ForwardMemberActivity.forwardMode == 2
				&& !TextUtils.isEmpty(fragment.tenementId)) {
			String[] whereArgs = new String[] { fragment.tenementId };
			loader = new CursorLoader(fragment.getActivity(),
					Tenements.CONTENT_URI, projection, "tid=?",
					whereArgs, null);
		} else if (fragment.pickType == 304
				&& fragment.getActivity() instanceof PickMemberActivity) {
			// Pick type 304 lists active top-level departments (empty parentID) except the host's
			// own tenant.
			String[] whereArgs = new String[] { ((PickMemberActivity) fragment.getActivity()).getTenantId(), "active" };
			loader = new CursorLoader(fragment.getActivity(),
					Tenements.CONTENT_URI, projection,
					"tid IN (SELECT tid FROM department WHERE parentID ='' AND tid != ? ORDER BY sortnum) AND status = ?",
					whereArgs, null);
		} else {
			// By default, all active top-level tenements are listed.
			loader = new CursorLoader(fragment.getActivity(),
					Tenements.CONTENT_URI, projection,
					"tid IN (SELECT tid FROM department WHERE parentID ='' ORDER BY sortnum) AND status = ?",
					new String[] { "active" }, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		updateCursor(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter drops its cursor on reset so it never reads one the loader has closed.
		fragment.tenementAdapter.changeCursor(null);
	}

	public void updateCursor(Loader<Cursor> loader, Cursor data) {
		fragment.tenementAdapter.changeCursor(data);
		// Each new result scrolls the screen back to the top.
		fragment.scrollView.scrollTo(0, 0);
	}
}
