package com.renlelia.qixin.ui.pickmember;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.ui.forwardmember.ForwardGroupsFragment;
import com.renlelia.xyjt.R;

/**
 * The groups row navigates only in the forward flow. In the picker the row is hidden, and a click
 * does nothing.
 */
class PickMemberMainFragment$2 implements View.OnClickListener {
	final PickMemberMainFragment fragment;

	PickMemberMainFragment$2(PickMemberMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.getActivity() instanceof ForwardMemberActivity) {
			ForwardGroupsFragment orgFragment = new ForwardGroupsFragment();
			FragmentTransaction ft = fragment.getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.vPager, orgFragment);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	}
}
