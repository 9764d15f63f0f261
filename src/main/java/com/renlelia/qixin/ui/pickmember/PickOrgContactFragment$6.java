package com.renlelia.qixin.ui.pickmember;

import android.util.Log;

import com.renlelia.qixin.threadsupport.task.ResourceTarget;

import java.util.List;

class PickOrgContactFragment$6 extends ResourceTarget<List<String>> {
    final PickOrgContactFragment fragment;

    @Override
    public void onResourceReady(List<String> list) {
        super.onResourceReady(list);
        Log.d(PickOrgContactFragment.TAG, "async_pick_department onFinished");
        fragment.onDataLoaded();
    }

    PickOrgContactFragment$6(PickOrgContactFragment pickOrgContactFragment) {
        fragment = pickOrgContactFragment;
    }
}
