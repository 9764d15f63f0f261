package com.renlelia.qixin.ui;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.renlelia.qixin.providers.ValidateMessages;

class ValidateMessageActivity$4 implements LoaderManager.LoaderCallbacks<Cursor> {
    final ValidateMessageActivity activity;

    ValidateMessageActivity$4(ValidateMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The limit parameter "0,200" reads as offset 0, count 200 in SQLite LIMIT form. Together
        // with timestamp DESC, that means the newest 200 rows.
        Uri uri = ValidateMessages.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", "0,200").build();
        return new CursorLoader(activity, uri,
                ValidateMessageActivity.PROJECTION, null, null,
                "timestamp DESC");
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(loader, data);
    }

    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        activity.adapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Null empties the list when the loader is reset, dropping the reference to the old
        // cursor.
        activity.adapter.changeCursor(null);
    }

}
