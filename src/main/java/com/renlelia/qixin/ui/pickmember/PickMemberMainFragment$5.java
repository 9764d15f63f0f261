package com.renlelia.qixin.ui.pickmember;

import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renlelia.xyjt.R;

/**
 * There is no host check because only the picker shows this row. The forward screen always hides
 * it.
 */
class PickMemberMainFragment$5 implements View.OnClickListener {
	final PickMemberMainFragment fragment;

	PickMemberMainFragment$5(PickMemberMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		PickLocalContactFragment orgFragment = new PickLocalContactFragment();
		try {
			// Pick type 300 with 60 or more picked entries opens local contacts all-checked.
			if (fragment.pickType == 300
					&& fragment.coreService.getContactManager().getPickList()
							.getCount() >= 60) {
				orgFragment.onAllChecked(true);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		FragmentTransaction ft = fragment.getActivity()
				.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.vPager, orgFragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
}
