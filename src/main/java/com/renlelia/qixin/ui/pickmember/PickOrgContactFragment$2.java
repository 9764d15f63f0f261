package com.renlelia.qixin.ui.pickmember;

import android.view.View;

class PickOrgContactFragment$2 implements View.OnClickListener {
    final PickOrgContactFragment fragment;

    @Override
    public void onClick(View v) {
        // Marks the box pressed so the checked-change listener treats this toggle as a user
        // action.
        fragment.selectAllCheckbox.setPressed(true);
        if (fragment.selectAllCheckbox.isChecked()) {
            fragment.selectAllCheckbox.setChecked(false);
        } else {
            fragment.selectAllCheckbox.setChecked(true);
        }
        fragment.selectAllCheckbox.setPressed(false);
    }

    PickOrgContactFragment$2(PickOrgContactFragment pickOrgContactFragment) {
        fragment = pickOrgContactFragment;
    }
}
