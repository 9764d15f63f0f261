package com.renlelia.qixin.ui.pickmember;

import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.ui.forwardmember.ForwardFriendFragment;
import com.renlelia.xyjt.R;

/**
 * Opens the friend list in R.id.vPager, using the fragment type that matches the host activity.
 */
class PickMemberMainFragment$4 implements View.OnClickListener {
	final PickMemberMainFragment fragment;

	PickMemberMainFragment$4(PickMemberMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		JeFragment orgFragment;
		if (fragment.getActivity() instanceof ForwardMemberActivity) {
			orgFragment = new ForwardFriendFragment();
		} else if (fragment.getActivity() instanceof PickMemberActivity) {
			orgFragment = new PickFriendContactFragment();
			try {
				// Pick type 300 with at least 60 picked entries opens the friend list already
				// all-checked.
				if (fragment.pickType == 300
						&& fragment.coreService.getContactManager().getPickList()
								.getCount() >= 60) {
					((PickFriendContactFragment) orgFragment).onAllChecked(true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			orgFragment = null;
		}
		FragmentTransaction ft = fragment.getActivity()
				.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.vPager, orgFragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
}
