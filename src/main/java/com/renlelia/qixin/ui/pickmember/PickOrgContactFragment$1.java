package com.renlelia.qixin.ui.pickmember;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.renlelia.qixin.utils.ChatHelper;

class PickOrgContactFragment$1 implements View.OnTouchListener {
    final PickOrgContactFragment fragment;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the soft keyboard on any touch. Returning false lets the list still handle
        // scrolling.
        ChatHelper.hideSoftInputForActivity((Context) fragment.getActivity());
        return false;
    }

    PickOrgContactFragment$1(PickOrgContactFragment pickOrgContactFragment) {
        fragment = pickOrgContactFragment;
    }
}
