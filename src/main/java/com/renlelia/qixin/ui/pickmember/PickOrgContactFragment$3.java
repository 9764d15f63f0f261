package com.renlelia.qixin.ui.pickmember;

import android.widget.CompoundButton;

import com.umeng.analytics.MobclickAgent;

class PickOrgContactFragment$3 implements CompoundButton.OnCheckedChangeListener {
    final PickOrgContactFragment fragment;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        MobclickAgent.onEvent(buttonView.getContext(), "mCheckBoxLayout");
        // Only pressed-state changes start the bulk update, so calls to setChecked from
        // updateSelectAllState do not. The analytics event fires either way.
        if (fragment.selectAllCheckbox.isPressed()) {
            new PickOrgContactFragment$3$1(this, isChecked).execute(new Boolean[0]);
        }
    }

    PickOrgContactFragment$3(PickOrgContactFragment pickOrgContactFragment) {
        fragment = pickOrgContactFragment;
    }
}
