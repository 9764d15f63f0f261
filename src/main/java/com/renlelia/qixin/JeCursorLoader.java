/*
 * Cursor loader whose query comes from subclasses through loadCursor.
 */
package com.renlelia.qixin;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

public abstract class JeCursorLoader extends CursorLoader {

    private static final String tag = JeCursorLoader.class.getSimpleName();

    public JeCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = loadCursor();

        // Calling getCount runs the query on the loader's background thread, so the cursor reaches
        // the UI already filled; a null cursor is passed through unchanged.
        if (cursor != null) {
            // Ensure the cursor window is filled
            cursor.getCount();
        }

        return cursor;
    }

    protected abstract Cursor loadCursor();
}
