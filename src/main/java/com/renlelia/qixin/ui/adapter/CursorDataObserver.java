/*
 * Passes data-set events to a RecyclerViewCursorAdapter. onChanged marks its data valid and
 * onInvalidated marks it invalid, and both then make the adapter redraw every item.
 */
package com.renlelia.qixin.ui.adapter;

import android.database.DataSetObserver;

class CursorDataObserver extends DataSetObserver {

    final RecyclerViewCursorAdapter adapter;

    CursorDataObserver(RecyclerViewCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        adapter.dataValid = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        adapter.dataValid = false;
        adapter.notifyDataSetChanged();
    }
}
