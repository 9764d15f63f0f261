package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.utils.VersionUtils;

/**
 * Forwards a row click to the join button so that both run the same logic.
 */
class MultipleCallLogsRecylerAdapter$ConfListViewHolder$2 implements OnTreeItemClickListener {
    final MultipleCallLogsRecylerAdapter$ConfListViewHolder holder;

    MultipleCallLogsRecylerAdapter$ConfListViewHolder$2(MultipleCallLogsRecylerAdapter$ConfListViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position, long id) {
        // callOnClick only invokes the listener. performClick also plays the click sound and sends
        // the accessibility event.
        if (VersionUtils.supportsCallOnClick()) {
            holder.joinButton.callOnClick();
        }else {
            holder.joinButton.performClick();
        }
    }
}
