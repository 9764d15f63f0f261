package com.renlelia.qixin.ui.pickmember;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.ui.adapter.DepartmentTreeAdapter;

import java.util.List;

class PickOrgContactFragment$4 implements LoaderManager.LoaderCallbacks<List<Vcard>> {
    final PickOrgContactFragment fragment;

    @Override
    public void onLoadFinished(Loader<List<Vcard>> loader, List<Vcard> members) {
        // Adapters must be built before initViews, which attaches them. Example: departments at
        // levels 0 to 2 give maxDepth 2 and a 3-level tree adapter.
        fragment.progressLayout.showContent();
        fragment.contactOfficeLayout.setVisibility(View.VISIBLE);
        fragment.treeAdapter = new DepartmentTreeAdapter(fragment.getActivity(),
                fragment.treeStateManager, ((PickOrgContactFragment$MemberLoader) loader).maxDepth + 1);
        fragment.memberAdapter = new PickOrgContactAdapter(fragment, fragment.getActivity().getLayoutInflater(),
                fragment.contacts, fragment, fragment.coreService);
        fragment.initViews();
        fragment.bindListeners();
    }

    @Override
    public Loader<List<Vcard>> onCreateLoader(int arg0, Bundle args) {
        return new PickOrgContactFragment$MemberLoader(fragment.getActivity(), new Uri[0], fragment,
                fragment.treeStateManager, fragment.departmentMap, fragment.rootDepartment);
    }

    @Override
    public void onLoaderReset(Loader<List<Vcard>> loader) {
        // Shows progress again until a new load finishes.
        fragment.progressLayout.showProgress();
    }

    PickOrgContactFragment$4(PickOrgContactFragment pickOrgContactFragment) {
        fragment = pickOrgContactFragment;
    }
}
