package com.renlelia.qixin.ui.adapter;

import android.view.View;

/**
 * Selects the position captured when the row was bound, not the holder's current adapter position.
 */
class LanguageSwitchListAdapter$1
    implements View.OnClickListener {

    LanguageSwitchListAdapter$1(final LanguageSwitchListAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        adapter.selectItem(position);
    }

    final LanguageSwitchListAdapter adapter;
    final int position;
}
