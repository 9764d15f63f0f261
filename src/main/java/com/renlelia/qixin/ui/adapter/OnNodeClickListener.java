/*
 * Callback for a tree node click: view, node id, position.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;

public interface OnNodeClickListener{
    public void onNodeClick(View view, Object id, int position);
}
