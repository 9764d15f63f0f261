package com.renlelia.qixin.ui.pickmember;

import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.ui.forwardmember.ForwardRecentlyFragment;
import com.renlelia.xyjt.R;

/**
 * Opens recent contacts in R.id.vPager, using the fragment type that matches the host activity.
 */
class PickMemberMainFragment$3 implements View.OnClickListener {
	final PickMemberMainFragment fragment;

	PickMemberMainFragment$3(PickMemberMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		JeFragment orgFragment;
		if (fragment.getActivity() instanceof ForwardMemberActivity) {
			orgFragment = ForwardRecentlyFragment.newInstance(fragment.getActivity());
		} else if (fragment.getActivity() instanceof PickMemberActivity) {
			orgFragment = new PickRecentContactFragment();
			try {
				// This uses the same rule as the other rows: pick type 300 with 60 or more picked
				// entries starts all-checked.
				if (fragment.pickType == 300
						&& fragment.coreService.getContactManager().getPickList()
								.getCount() >= 60) {
					((PickRecentContactFragment) orgFragment).onAllChecked(true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			orgFragment = null;
		}
		// Adding to the back stack lets Back return here. The commit is allowed after state save,
		// so it can be lost on restore.
		FragmentTransaction ft = fragment.getActivity()
				.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.vPager, orgFragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
}
