package com.renlelia.qixin.ui.pickmember;

import android.view.View;

import com.renlelia.qixin.service.Department;
import com.renlelia.qixin.ui.adapter.OnNodeClickListener;

import pl.polidea.treeview.TreeNodeInfo;

class PickOrgContactFragment$5 implements OnNodeClickListener {
    final PickOrgContactFragment fragment;

    @Override
    public void onNodeClick(View parent, Object item, int position) {
        TreeNodeInfo node = fragment.treeStateManager.getNodeInfo((Department) item);
        // The adapter is reattached and the first visible row restored, so the list does not jump
        // to the top.
        if (!node.isWithChildren()) {
            int first = fragment.treeList.getFirstVisiblePosition();
            fragment.treeList.setAdapter(fragment.treeAdapter);
            fragment.treeList.setSelection(first);
        }
        // The search key is the clicked node's department id.
        fragment.searchDepartment((Department) item, ((Department) node.getId()).getID());
    }

    PickOrgContactFragment$5(PickOrgContactFragment pickOrgContactFragment) {
        fragment = pickOrgContactFragment;
    }
}
