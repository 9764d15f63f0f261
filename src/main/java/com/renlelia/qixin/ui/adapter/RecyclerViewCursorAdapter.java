/*
 * Abstract RecyclerView adapter backed by a database Cursor. Subclasses supply onCreateViewHolder
 * and bindView. onBindViewHolder moves the cursor to the row's position and then hands the cursor
 * to bindView. dataValid records whether a cursor is present, and when it is false the adapter
 * reports zero items. swapCursor moves the data-set observer from the old cursor to the new one,
 * re-reads the _id column and refreshes the list. changeCursor does the same swap and also closes
 * the cursor it replaced.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements View.OnClickListener, View.OnLongClickListener {

    private ItemActionListener clickListener = null;
    private ItemSelectListener longClickListener = null;

    /**
     * This is false whenever no cursor is held, so the count, item id and bind methods never touch
     * a null cursor.
     */
    boolean dataValid;
    private Context context;
    private Cursor cursor;
    private int rowIdColumn;
    private DataSetObserver changeObserver;


    public RecyclerViewCursorAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // If the first cursor has no _id column, getColumnIndex gives -1 here. A later swapCursor
        // uses getColumnIndexOrThrow instead and throws when _id is missing.
        this.rowIdColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        // The observer is created even when there is no cursor yet, so a later swapCursor can
        // register it on the new cursor.
        this.changeObserver = new CursorDataObserver(this);
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(this.changeObserver);
        }
    }


    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no cursor or the position cannot be reached. Otherwise it
        // returns the row's _id value.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The argument is ignored and stable ids are always switched on. This relies on getItemId
        // returning each row's _id.
        super.setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // The cursor is shared by every row, so it must be positioned right before bindView reads
        // it.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindView(holder, cursor);
    }

    public abstract void bindView(VH holder, Cursor cursor);

    /**
     * Swap in a new Cursor and close the old Cursor.
     *
     * @param newCursor The new cursor to be used
     */
    public void changeCursor(Cursor newCursor) {
        Cursor oldCursor = swapCursor(newCursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike
     * {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there
     * was not one.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the cursor already held returns null. Because of this, changeCursor never
        // closes the cursor that is still in use.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null && changeObserver != null) {
            // The observer is detached first, so changes in the old cursor no longer reach this
            // adapter.
            oldCursor.unregisterDataSetObserver(changeObserver);
        }
        cursor = newCursor;
        if (cursor != null) {
            if (changeObserver != null) {
                cursor.registerDataSetObserver(changeObserver);
            }
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // The list is redrawn after every real swap, including a swap to null, which empties
            // it.
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onAction(view, view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (longClickListener != null) {
            longClickListener.onSelect(view, view.getTag());
        }
        // Returns true even with no listener set, so the long press is always consumed.
        return true;
    }

}
