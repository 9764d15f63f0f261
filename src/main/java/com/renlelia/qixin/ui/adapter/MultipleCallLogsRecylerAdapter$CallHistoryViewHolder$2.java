package com.renlelia.qixin.ui.adapter;

import android.view.View;

import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.xyjt.R;

class MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$2 implements View.OnLongClickListener {
    final MultipleCallLogsRecylerAdapter$CallHistoryViewHolder holder;
    final int callLevel;
    final String callLogId;
    final String confId;

    MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$2(MultipleCallLogsRecylerAdapter$CallHistoryViewHolder holder, int callLevel, String callLogId, String confId) {
        this.holder = holder;
        this.callLevel = callLevel;
        this.callLogId = callLogId;
        this.confId = confId;
    }

    @Override
    public boolean onLongClick(View v) {
        // menuItems holds a single entry. Its index 0 is the one the listener handles.
        ContextMenuDialog dialog = new ContextMenuDialog(MultipleCallLogsRecylerAdapter.activity, MultipleCallLogsRecylerAdapter.activity.getResources().getString(R.string.choice_type), this.holder.menuItems, 1);
        dialog.setListener(new MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$2$1(this));
        dialog.show();
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
