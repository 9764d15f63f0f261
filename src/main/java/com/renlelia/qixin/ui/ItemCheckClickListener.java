/*
 * Records a row checkbox's new state in the adapter's checked list at that row's position, so
 * getView restores the tick when the row view is reused.
 */
package com.renlelia.qixin.ui;

import android.view.View;
import android.widget.CheckBox;

class ItemCheckClickListener implements View.OnClickListener {
    final RecommendFriendAdapter adapter;
    final int position;

    ItemCheckClickListener(RecommendFriendAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        adapter.checked.set(position, checkBox
                .isChecked());
    }
}
