package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Does nothing on click.
 */
class MultipleCallLogsRecylerAdapter$DividerViewHolder$1 implements OnTreeItemClickListener {
    final MultipleCallLogsRecylerAdapter$DividerViewHolder holder;

    MultipleCallLogsRecylerAdapter$DividerViewHolder$1(MultipleCallLogsRecylerAdapter$DividerViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position,
            long id) {

    }
}
